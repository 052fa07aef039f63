/*
 * Shows the deposit slips (sale mode) or withdrawal slips (buy mode) recorded for one customer on
 * one deal date, optionally limited to one deal number, and lets the user add, edit, delete and
 * print them. The list is loaded by an SQL query through WebUtil into mArrList, which the
 * RecvListAdt adapter shares, so adds, edits and deletes change that list in place and then notify
 * the adapter. Adding and editing go to RecvEditAct through startActivityForResult, and
 * onActivityResult dispatches on the request code, relying on mListCurPos having been set to the
 * touched row beforehand. Deleting a card slip with a numeric approval number first looks up the
 * approval records and may hand off to a device-specific card cancellation screen, which reports
 * back under request code 31. Background work runs in AsyncTask subclasses that share the one
 * progress dialog mProgDiag, and slip changes can be mirrored to a log service through WebLog.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.RecvListAdt;
import co.briberix.jego3s.adt.RecvListAdt.RecvListItem;
import co.briberix.jego3s.biz.BizCodes;
import co.briberix.jego3s.card.BixolonCardWithdrawalAct;
import co.briberix.jego3s.card.KscicResultAct;
import co.briberix.jego3s.card.XPDACardWithdrawalAct;
import co.briberix.jego3s.card.pm500.PM500CardWithdrawalAct;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblRecv;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimService;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested AsyncTask classes and listeners are inner classes, so they read and write these
 * instance fields directly instead of receiving them as parameters.
 */
public class RecvListAct extends Jego3SAppCompatActivity {

	/**
	 * Dialog id for the delete confirmation, passed to showDialog and matched in onCreateDialog.
	 */
	private final int DLG_DEL_ITEM = 2;
	/**
	 * Request codes for RecvEditAct; onActivityResult also handles 42 and 31, which have no named
	 * constant, and 31 is the code startPaymentWithdrawalAct uses.
	 */
	private final int ACT_RECV_ADD = 0;
	private final int ACT_RECV_EDIT = 1;

	private int mBizMode = 1; // 0:매입, 1:매출
	/**
	 * Row that the current edit or delete targets; set by startActOnEdit and onContextItemSelected
	 * and read later by onActivityResult, succedDel and the deletion tasks, with -1 meaning no row
	 * has been picked yet.
	 */
	private int mListCurPos = -1;

	/**
	 * Table that the list query and the combined-payment updates use; initGetIntent switches it to
	 * payment in buy mode, while some point lookups name the receive table directly.
	 */
	private String mTblName = "receive";
	/**
	 * The deal date and customer code come from the launching intent and are required; mDealListNo
	 * holds the deal number as text, or an empty string when the intent had no midx, which makes
	 * queryList select only slips not tied to a deal.
	 */
	private String mDealDate,mCCode,mDealListNo;
	/**
	 * Totals handed in by the caller and forwarded to RecvEditAct; mCurBaln is also the current
	 * balance printed on receipts, and the receivable task replaces it after each change in sale
	 * mode.
	 */
	private double mSaleTot,mCurBaln,mTaxTot, mTotNoTax;
	/**
	 * Set when the first query finds no slips and the add screen opens by itself; a successful add
	 * then closes this screen as well.
	 */
	private boolean mIsFirstAutoAdd = false;

	/**
	 * Device identity written into slip logs and passed to the card cancellation screens;
	 * getCurrentIP fills the name and leaves IP and MAC as empty strings.
	 */
	private String mMyDeviceName,mMyIP,mMyMAC;
	/**
	 * Trade number found by IsValidAuthNumber and forwarded to the card cancellation screen.
	 */
	private String mTradeNo;

	private Toolbar mTopToolbar;

	private ListView mLstvMain;
	private ArrayList<RecvListAdt.RecvListItem> mArrList;
	private RecvListAdt mListAdapt;
	private ProgressDialog mProgDiag;

	TblCust mTblCust;
	private SharedPreferences mSharePref;
	
	/* 스캐너 연동 */
	private String mDeviceKind;/*장치종류*/
	/**
	 * Screen type from the intent, passed unchanged to RecvEditAct and to the card cancellation
	 * screens.
	 */
	private String mScreenType = "";
	/* 스캐너 연동 */
	private MyApp myapp;
	
	private WoosimService mWoosim;
	private WoosimManager mPrintService;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Receipt printer built in onStart from the printer_kind preference; startPrint only prints
	 * through it when its state is 1, the state the listener reports as ready.
	 */
	private IDevice m_device;/*프린터 클래스*/
	/* 비솔런 영수증 출력 관련 */
	private String mDeviceID;/*카드리딩기 종류*/
	private String mScannerKind = "";/*스캐너종류*/
	private SharedPreferences mPreferences;
	/* 비솔런 영수증 출력 관련 */

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// A type-code-1 slip with a non-empty remark is refused. DeleteReceiveRow treats the
			// remark of such a slip as its card approval number, and the message says payments
			// made on the terminal cannot be edited. Any other row opens the edit screen.
			if (mArrList.get(position).typeCode == 1 && mArrList.get(position).bigo.length() > 0) {
				
				MJToast.Show(getApplicationContext(), "카드결제 중 내부(단말기)결제는 수정하실수 없습니다.");
				
			} else {
			
				startActOnEdit(position);
			
			}
			
		}	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(((MyApp)getApplication()).isUseNewLayOut){	//NEW_LAYOUT	
			setContentView(R.layout.recv_list_new);
		}else{
			setContentView(R.layout.recv_list);
		}
		
		// initActivityCommon has to run first, because it sets myapp, mSharePref and the toolbar
		// that initGetIntent uses.
		initActivityCommon();//Activity 공통 설정.

		this.SetActName("Setting");
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// mDeviceID has to be read before initGetIntent, which tests it to decide whether to show
		// its missing-value toasts.
		mDeviceID = mPreferences.getString("card_device_kind", "none");
		// Without a deal date or a customer code there is nothing to query, so the screen closes
		// before queryList runs.
		if(!initGetIntent()) {
			finish();
			return;
		}

		// queryList only starts QuerySvTask; the rows arrive in its onPostExecute, which cannot
		// run until onCreate has returned.
		queryList();
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // mDeviceKind picks the print path in startPrint and is kept apart from the card device
        // kind in mDeviceID.
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind", "none");
        mScannerKind = mSharePref.getString("scaner_kind", "none"); /*스캐너종류*/
		/* 스캐너 초기화 */
		if(myapp.isUseScanner())
		{
			// Any failure during scanner setup is swallowed, so the list still opens without a
			// scanner.
			try{
				if(TextUtils.isEmpty(myapp.getDeviceName()))
				{
					myapp.setDeviceName();
				}

				// A scanner is set up only when the lower-cased device name contains the model
				// text and the configured scanner kind names the same model; a name containing
				// more than one model text takes only the first matching branch.
				if(myapp.getDeviceName().toLowerCase().contains("xpda")){
					if(myapp.getScannerKind().equals("XPDA")){
						MyApp.mXPDAScanner.InitObject();/*XPDA자체스캐너초기화*/
					}
				}else if(myapp.getDeviceName().toLowerCase().contains("pm500")) {
					if(myapp.getScannerKind().equals("PM500")) {
						PM500ScannerUtill.InitObject();
					}
				}else if(myapp.getDeviceName().toLowerCase().contains("pm90")) {

					if(myapp.getScannerKind().equals("PM90")) {
						PM90ScannerUtill.InitObject();
					}

				}
					
			} catch (Exception e) {
			}		
		}
		/* 스캐너 초기화 */
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The activity closes on resume whenever the application holds no employee code, including
		// when it returns to this screen after that code was cleared.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
	}

	/**
	 * Shared setup that runs before the intent is read; myapp has to be assigned before
	 * getCurrentIP, whose fallback reads device identifiers from it.
	 */
	private void initActivityCommon(){
		myapp = (MyApp)getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mProgDiag = ViewUtil.getProgDialog(this);
		getCurrentIP();
		
		initViews();		
	}
	
	private void initViews() {
		mLstvMain = (ListView) findViewById(R.id.list_main);
		mArrList = new ArrayList<RecvListAdt.RecvListItem>();
		// The adapter gets this same ArrayList instance, so the rest of the class edits mArrList
		// directly and then calls notifyDataSetChanged.
		mListAdapt = new RecvListAdt(this, R.layout.recv_list_row,mArrList,myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mLstvMain);
		
		// mTopToolbar stays null under the old layout, so every use of it is guarded by the same
		// isUseNewLayOut test.
		if(myapp.isUseNewLayOut){
			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		}
	}
	
	/**
	 * Reads the launch extras into fields and adjusts titles and buttons for the mode. Returns
	 * false when dealdate or ccode is absent, after a toast unless the card device kind contains
	 * spp-r215.
	 */
	private boolean initGetIntent() {
		Intent intent = getIntent();// 인텐트
		// The mode defaults to sale (1) when the caller gives none.
		mBizMode = intent.getIntExtra("bizmode",1);
		mTblCust = intent.getExtras().getParcelable("tblcust");		
		
		// Buy mode switches the table to payment and relabels the add button and the amount
		// header; only sale mode shows the print button.
		if(mBizMode == 0){
			this.setTitle(this.getTitle() + " - 출금내역");
			mTblName = "payment";			
			Button mBtnAdd = (Button) findViewById(R.id.btn_add);
			mBtnAdd.setText("출금추가");			
			TextView mHaedAmt = (TextView)findViewById(R.id.head_amt);
			mHaedAmt.setText("출금액");
			/* Toolbar 사용시 적용 */
			if(myapp.isUseNewLayOut){			
				mTopToolbar.setTitle(" - 출금내역");
			}
			/* Toolbar 사용시 적용 */			
		}else{
			this.setTitle(this.getTitle() + " - 입금내역");
			/* Toolbar 사용시 적용 */
			if(myapp.isUseNewLayOut){						
				mTopToolbar.setTitle(" - 입금내역");
			}
			/* Toolbar 사용시 적용 */	
			
			Button mbtn_print = (Button) findViewById(R.id.btn_print);			
			mbtn_print.setVisibility(View.VISIBLE);
		}
		
		/* Toolbar 사용시 적용 */
		if(myapp.isUseNewLayOut){			
			Drawable toolicon = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
			mTopToolbar.setOverflowIcon(toolicon);
			mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);	
			mTopToolbar.setTitleMarginStart(50);
		}
		/* Toolbar 사용시 적용 */
		
		String dealdate = intent.getStringExtra("dealdate");
		if(dealdate==null) {
			if(!mDeviceID.contains("spp-r215"))
				MJToast.Show(getApplicationContext(),"거래일자 값이 넘어오지 않았습니다.");
			return false;
		}else{
			mDealDate = dealdate;
		}
		
		String ccode = intent.getStringExtra("ccode");
		if(ccode==null) {
			if(!mDeviceID.contains("spp-r215"))
				MJToast.Show(getApplicationContext(),"거래처 코드 값이 넘어오지 않았습니다.");
			return false;
		}else{
			mCCode = ccode;
		}
		
		// midx is optional: an absent midx or -1 gives an empty deal number, and 17 gives the text
		// 17 that later SQL filters use.
		int deallistno = intent.getIntExtra("midx",-1);
		if(deallistno == -1) {
			mDealListNo = "";
		}else{
			mDealListNo = Integer.toString(deallistno);
		}
		
		mSaleTot = intent.getDoubleExtra("saletot",0);
		mTaxTot = intent.getDoubleExtra("taxtot",0);
		mCurBaln = intent.getDoubleExtra("curbaln",0);
		mScreenType = intent.getStringExtra("screenType");
		mTotNoTax = intent.getDoubleExtra("saletotNoTax",0);
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		/* 롱 클릭시 삭제 메뉴 처리 */
		super.onCreateContextMenu(menu, v, menuInfo);		
		// Only the main list gets this menu; its header shows the row's type name and its amount
		// formatted as won, and its single item, id 1, is delete.
		if (v == mLstvMain) {
			
			AdapterView.AdapterContextMenuInfo mI = (AdapterView.AdapterContextMenuInfo)menuInfo;		
			int mCurPos = mI.position;
			
			menu.setHeaderTitle(mArrList.get(mCurPos).typeName + " " + myapp.getWonFormat(mArrList.get(mCurPos).amount));
			menu.add(0, 1, 0, "삭제");
			
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		/* 롱 클릭시 삭제 메뉴 처리 */
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Stores the long-pressed row before the dialog opens, so DeleteReceiveRow acts on that
		// row when the user confirms.
		mListCurPos = info.position;
		
		switch(item.getItemId()) {
		case 1:
			showDialog(DLG_DEL_ITEM);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Builds the delete confirmation after checking permission level 3 for the mode's key; without
	 * that permission an information dialog is shown and returned instead. showDialog keeps the
	 * first dialog it gets for an id and reuses it, so the outcome of this check also applies to
	 * later long presses in the same activity.
	 */
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {		
		case DLG_DEL_ITEM:
			if(mBizMode == 0 ){
				if(!myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 3))
					return new AlertDialog.Builder(this).setTitle("사용권한").setMessage("[출금전표 삭제] 사용권한이 없습니다.").setPositiveButton("확인",null).show();
			}else{
				if(!myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 3))
					return new AlertDialog.Builder(this).setTitle("사용권한").setMessage("[입금전표 삭제] 사용권한이 없습니다.").setPositiveButton("확인",null).show();
			}			
			return new AlertDialog.Builder(this).setTitle("삭제").setMessage("정말 삭제하시겠습니까?").setPositiveButton("예",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					// Confirming runs DeleteReceiveRow on the row stored in mListCurPos.
					DeleteReceiveRow();
				
				}
			}).setNegativeButton("아니오",null).create();		
		}
		
		return null;
	}
	
	/**
	 * Dispatches on the request code once the result is not a cancel; in sale mode, every
	 * non-cancelled result except an edit result without a stored row ends by starting the
	 * receivable task to refresh mCurBaln.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		/* 전표 미 선택시 */
		if(resultCode == RESULT_CANCELED) {
			// Cancelling the add screen while the list is still empty closes this screen too,
			// which ends the automatic add opened for an empty list.
			if(requestCode == ACT_RECV_ADD && mArrList.size() == 0) {
				finish();
			}
			return;
		}		

	    // Non-cancelled results are expected to carry extras; slip_data_created is read here for
	    // the slip log entries written below.
	    String slip_data_created = data.getExtras().getString("slip_data_created");		
		/* 전표 미 선택시 */
		
		switch(requestCode) {
		
		/* 전표선택시 */
		case ACT_RECV_ADD:
			
			// This local variable reuses the field's name but holds the card device kind; with a
			// pm500 device the add result is passed straight back to the caller and this screen
			// closes.
			String mScreenType = mSharePref.getString("card_device_kind", "none");
				
			if(mScreenType.toLowerCase().equals("pm500")) {
				this.setResult(RESULT_OK);
				finish();
			} else {
				/* ACT_RECV_ADD */
				TblRecv mTblRecv = data.getExtras().getParcelable("tblrecv");
				
				// A slip tied to a deal number triggers SetComplexNum, which may link it with the
				// other slips of that deal; the row is then appended and scrolled into view.
				if(!"".equals(mTblRecv.dealidx)) {
					new SetComplexNum().execute(mTblRecv);
				}			
				
				RecvListAdt.RecvListItem mItem = mListAdapt.new RecvListItem(mTblRecv.nidx, mTblRecv.dealtype, mTblRecv.subcode,
						mTblRecv.amount, mTblRecv.dc, mTblRecv.fee, mTblRecv.total, mTblRecv.dealidx, mTblRecv.bigo,
						mTblRecv.savepoint, mTblRecv.usepoint, mTblRecv.submemo, mTblRecv.dealdate);
				mArrList.add(mItem);
				mListAdapt.notifyDataSetChanged();
				mLstvMain.setSelection(mArrList.size() - 1);
				this.setResult(RESULT_OK);
				
				// After an automatic add started by an empty list, one added slip is enough and
				// the screen closes with RESULT_OK.
				if(mIsFirstAutoAdd) {
					finish();
				}
			}			
			break;
		
		/* 전표수정시 */
		case ACT_RECV_EDIT:
			// An edit result without a stored row cannot be applied, so a toast shows the position
			// and the method returns without refreshing the balance.
			if(mListCurPos == -1) {
				MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " +  Integer.toString(mListCurPos));
				return;
			}
			
			if(resultCode == RESULT_OK) {
				/* ACT_RECV_EDIT */
				TblRecv mTblRecv = data.getExtras().getParcelable("tblrecv");
				// Only the nidx, type, type name, sub code, amounts and remark are copied into the
				// existing row object; fields such as deal number, points, memo and date keep
				// their old values.
				RecvListAdt.RecvListItem mItem = mArrList.get(mListCurPos);
				mItem.nidx = mTblRecv.nidx;
				mItem.typeCode = mTblRecv.dealtype;
				mItem.typeName = BizCodes.getNameRecvType(mTblRecv.dealtype);
				mItem.subcode = mTblRecv.subcode;
				mItem.amount = mTblRecv.amount;
				mItem.dc = mTblRecv.dc;
				mItem.fee = mTblRecv.fee;
				mItem.total = mTblRecv.total;
				mItem.bigo = mTblRecv.bigo;
				mListAdapt.notifyDataSetChanged();
				/* 전표로그를 위한 기록 */
				if(myapp.getUseSlipLog()){				
					// The same listener receives the results of both log writes below. The first
					// write passes a tag holding the edited row and the deal date, and the second
					// passes null, so the second result stops at the tag check.
					WebLog.OnResultListener mListener = new WebLog.OnResultListener()
					{
						@Override
						public void OnResult(WebLog log, String result, Object[] tag)
						{
							if(tag == null){								
								return;
							}
							
							RecvListItem mTblItem = (RecvListItem)tag[0];
							String mDealDate = (String)tag[1];
						
							if(result.startsWith("[ok]")){								
								String[] mresponse = result.split(";");
								// A successful first write returns text whose second
								// semicolon-separated part holds a key and a value; for example
								// [ok];n=57 gives 57, which the entry written next carries to link
								// it to the first one.
								String strLogNidx = mresponse[1].toString().split("=")[1].toString();
								if(mBizMode == 0)
									log.writePaymentLog("1",mTblItem.nidx, mCCode, Double.toString(mTblItem.amount), 
											Double.toString(mTblItem.dc), Double.toString(mTblItem.fee), Integer.toString(mTblItem.typeCode),
											mTblItem.subcode, mTblItem.dealListNo,mDealDate, "", 
											mTblItem.submemo,Double.toString(mTblItem.savepoint),Double.toString(mTblItem.usepoint),
											mTblItem.bigo, Double.toString(mTblItem.total),mMyDeviceName, mMyMAC, mMyIP, strLogNidx,slip_data_created,null);
								else
									log.writeReceiveLog("1",mTblItem.nidx, mCCode, Double.toString(mTblItem.amount),
											Double.toString(mTblItem.dc), Double.toString(mTblItem.fee), Integer.toString(mTblItem.typeCode),
											mTblItem.subcode, mTblItem.dealListNo,mDealDate, "",
											mTblItem.submemo,Double.toString(mTblItem.savepoint),Double.toString(mTblItem.usepoint),
											mTblItem.bigo, Double.toString(mTblItem.total),mMyDeviceName, mMyMAC, mMyIP, strLogNidx,slip_data_created,null);
							}
			
						}};
						
						// The first entry, with code 0, records mPreItem, the copy taken in
						// startActOnEdit before editing; its callback then writes the code 1 entry
						// for the edited row.
						WebLog log = new WebLog(myapp,mListener);
						
						if(mBizMode == 0){
							log.writePaymentLog("0", mPreItem.nidx, mCCode,Double.toString(mPreItem.amount), 
									Double.toString(mPreItem.dc),Double.toString(mPreItem.fee), Integer.toString(mPreItem.typeCode),
									mPreItem.subcode,mPreItem.dealListNo, mDealDate, "",
									mPreItem.submemo,Double.toString(mPreItem.savepoint),Double.toString(mPreItem.usepoint),
									mPreItem.bigo, Double.toString(mPreItem.total), mMyDeviceName, mMyMAC, mMyIP,"",slip_data_created, new Object[]{mArrList.get(mListCurPos), mDealDate});
						}else{
							
							log.writeReceiveLog("0", mPreItem.nidx, mCCode,Double.toString(mPreItem.amount), 
									Double.toString(mPreItem.dc),Double.toString(mPreItem.fee), Integer.toString(mPreItem.typeCode),
									mPreItem.subcode,mPreItem.dealListNo, mDealDate, "",
									mPreItem.submemo,Double.toString(mPreItem.savepoint),Double.toString(mPreItem.usepoint),
									mPreItem.bigo, Double.toString(mPreItem.total), mMyDeviceName, mMyMAC, mMyIP,"",slip_data_created, new Object[]{mArrList.get(mListCurPos), mDealDate});
						}
				}
				/* 전표로그를 위한 기록 */
			}else if(resultCode == RESULT_FIRST_USER){
				/* RESULT_FIRST_USER */
				WebLog.OnResultListener mListener = new WebLog.OnResultListener()
				{
					@Override
					public void OnResult(WebLog log, String result, Object[] tag)
					{
						// RESULT_FIRST_USER from the edit screen is handled as removal of the row;
						// with logging on, the row leaves the list through succedDel only once the
						// log service answers [ok].
						if(result.startsWith("[ok]")){
							succedDel();
						}else{
							new AlertDialog.Builder(RecvListAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
							.setPositiveButton("확인",null).show();
						}
		
					}};
					
					WebLog log = new WebLog(myapp,mListener);
					
					// With slip logging on, a code 2 entry for the pre-edit copy is written first;
					// with it off, the row is removed at once.
					if(myapp.getUseSlipLog()){
						
						if(mBizMode==0)
							log.writePaymentLog("2",mPreItem.nidx, mCCode, Double.toString(mPreItem.amount), 
									Double.toString(mPreItem.dc), Double.toString(mPreItem.fee), Integer.toString(mPreItem.typeCode),
									mPreItem.subcode, mPreItem.dealListNo,mDealDate, "", 
									mPreItem.submemo,Double.toString(mPreItem.savepoint),Double.toString(mPreItem.usepoint),
									mPreItem.bigo, Double.toString(mPreItem.total),mMyDeviceName, mMyMAC, mMyIP, "",slip_data_created,null);
						else
							log.writeReceiveLog("2",mPreItem.nidx, mCCode, Double.toString(mPreItem.amount),
									Double.toString(mPreItem.dc), Double.toString(mPreItem.fee), Integer.toString(mPreItem.typeCode),
									mPreItem.subcode, mPreItem.dealListNo,mDealDate, "",
									mPreItem.submemo,Double.toString(mPreItem.savepoint),Double.toString(mPreItem.usepoint),
									mPreItem.bigo, Double.toString(mPreItem.total),mMyDeviceName, mMyMAC, mMyIP, "",slip_data_created,null);
					}else{
							succedDel();
					}
				
			}
			// Reached for both edit outcomes, so the caller is told that something changed even
			// while a log write is still pending.
			this.setResult(RESULT_OK);			
			break;
		// Request code 42 deletes the stored row through DelTask, without the card approval checks
		// that DeleteReceiveRow makes.
		case 42:
			new DelTask().execute(mArrList.get(mListCurPos));			
			break;
		// 31 is the code startPaymentWithdrawalAct starts card cancellation with; for ksnet_btic0
		// the stored row goes through DeleteReceiveRow again, and for a pm500 device the screen
		// closes with RESULT_OK. Other device kinds do nothing here.
		case 31:
			
			if (mDeviceID.equals("ksnet_btic0"))
			{				
				DeleteReceiveRow();
			}
			else if (mDeviceID.toLowerCase().contains("pm500"))
			{				
				setResult(RESULT_OK);
				finish();
			}

			
		break;
		}
		
		if(mBizMode == 1) {
			new receivable().execute();
		}
	}
	
	/**
	 * Chooses the device name for slip logs: the telephony device ID first, and if reading it
	 * throws, the advertising id when one is held, else the Wi-Fi MAC, else the generated UUID.
	 */
	private void getCurrentIP() {
		/* 현재 단말기 정보 취득 */	
		try {
			mMyDeviceName = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}catch(Exception e) {
			mMyDeviceName = "";
			if(TextUtils.isEmpty(myapp.mAdId)){
				if(TextUtils.isEmpty(myapp.getWifiMac()))
					mMyDeviceName = myapp.getDeviceUuID();
				else
					mMyDeviceName = myapp.getWifiMac();
			}else{
				mMyDeviceName = myapp.getAdid();
			}
		}
		
		// IP and MAC are always sent as empty strings in logs and extras.
		mMyIP = "";
		mMyMAC = "";
	}
	
	/**
	 * Reads the saved points of one receive row by nidx and stores them on the application through
	 * SetOldPoint; a null result only shows a toast.
	 */
	public class GetOldPointTask extends AsyncTask<Integer, Void, Double> {

		@Override
		protected Double doInBackground(Integer... params) {
			
			
			return WebUtil.getSqlResultDouble("SELECT r.savepoint FROM receive AS r WHERE r.nidx = " + params[0]);
		}

		@Override
		protected void onPostExecute(Double result) {
			if (result != null) myapp.SetOldPoint(result);
			else MJToast.Show(getApplicationContext(), "포인트 조회에 실패하였습니다.");
		}
		
	}
	
	/**
	 * Subtracts the given amount from the customer's current points with a single UPDATE; the
	 * reply is returned but this task has no onPostExecute to read it.
	 */
	public class DeleteCustomersPoint extends AsyncTask<Double, Void, String> {

		@Override
		protected String doInBackground(Double... params) {
		
			return WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + params[0] + " WHERE c.code = " + mTblCust.code);
			
		}

	}
	
	/**
	 * Reloads the customer's current receivable into mCurBaln, the figure the receipt paths print,
	 * while the shared progress dialog is up.
	 */
	private class receivable extends AsyncTask<String, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(String... mItems)
		{
			String sql = "select cur_recvbl from customers where code='" + mTblCust.code + "'";
			JSONObject mRtnVal = WebUtil.getJSObjectSQL(sql);
			// A null answer returns false before the balance is touched, and a JSON error is only
			// logged, so in both cases mCurBaln keeps its previous value.
			if(mRtnVal == null) {
				MJToast.Show(getApplicationContext(), "미수금 계산 쿼리 실패");
				return false;
			}
			
			try {
				mCurBaln = mRtnVal.getDouble("cur_recvbl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if( mProgDiag != null && mProgDiag.isShowing() ) mProgDiag.dismiss();
		}
		
	}
	
	/**
	 * Card slips (type code 1) may need a card cancellation before deletion. With the point option
	 * on, a lookup of their saved points is started first, and a remark that parses as a number
	 * once its commas are dropped is checked as an approval number. For example 12,345,678 becomes
	 * 12345678 and goes to IsValidAuthNumber; an empty remark or any other type goes straight to
	 * DelTask.
	 */
	private void DeleteReceiveRow() {
		
		if(String.valueOf(mArrList.get(mListCurPos).typeCode).equals("1"))
		{
			String authNumber = mArrList.get(mListCurPos).bigo;
			
			if (myapp.getUsePointOption()) {
				new GetOldPointTask().execute(mArrList.get(mListCurPos).nidx);
				
			}
			
			if (authNumber != null && !authNumber.equals("") && isNumber(authNumber.replace(",", "")))
			{
				new IsValidAuthNumber().execute(authNumber.replace(",", ""));
			}
			else
				new DelTask().execute(mArrList.get(mListCurPos));
		}
		else
			new DelTask().execute(mArrList.get(mListCurPos));
	}
	
	
	
	/**
	 * Accepts whatever Double.parseDouble accepts, so text such as 1.5 or -3 also counts as a
	 * number, not only plain digits.
	 */
	private boolean isNumber(String str)
	{
		boolean is_number = true;
		
		try
		{
			@SuppressWarnings("unused")
			double db = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			is_number = false;
		}
		
		return is_number;
	}
	
	/**
	 * Returns false when Bluetooth is neither on nor turning on, except on an emulator, where the
	 * state is not checked; onStart then neither creates nor starts the printer.
	 */
	private Boolean checkBluetoothAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 블루투스가 켜져 있거나 켜지는 중이 아니면 진행하지 않음
		if (!myapp.isAndroidEmulator() && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)
		{
			return false;
		}
	    
	    return true;
	}
	
	/**
	 * The printer object is created once per activity and started on every start, with the
	 * matching stop in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(checkBluetoothAdapter() == false) {
			return;
		}

		if (m_device == null) {
			m_device = IDevice.CreateInstance(this, mSharePref.getString("printer_kind", "none"), IDevice.DEVICE_MODE_PRINTER, new IDeviceListener() {
				@Override
				public Activity onRequestActivity() {					
					return null;
				}
				
				@Override
				public void onReadCard(String aInfo) {
					
				}

				@Override
				public void onChangedState(int aState) {

					// The toasts are posted with runOnUiThread so that they show on the main
					// thread whatever thread reports the state; state 0 is silent, and 1 is the
					// ready state that startPrint checks.
					switch (aState) {
						case 0:
							break;
							
						case 1:
							runOnUiThread(new Runnable() {
								public void run() {
									MJToast.Show(getApplicationContext(),"영수증 출력 준비가 완료되었습니다.");
								}
							});
							break;
							
						case 4:
							runOnUiThread(new Runnable() {
								public void run() {									
									MJToast.Show(getApplicationContext(),"블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});
							break;

						case 5:
							runOnUiThread(new Runnable() {
								public void run() {
									MJToast.Show(getApplicationContext(),"프린터가 감지되지 않습니다.");
								}
							});
							break;

						case 6:
							runOnUiThread(new Runnable() {
								public void run() {
									MJToast.Show(getApplicationContext(),"프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;

						default:
							runOnUiThread(new Runnable() {
								public void run() {
									MJToast.Show(getApplicationContext(),"알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});
							break;
					}
				}
				
			});
		}
		
		if(m_device != null ) {
			m_device.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(m_device != null ) {
			m_device.stop();
		}
	}
	
	
	/**
	 * Set by printXPDA before PrintTaskXPDA starts; that task draws its separator lines and prints
	 * through this instance.
	 */
	private XPDAPrint XPDA;
	
	/**
	 * When the printer cannot be initialised, a non-cancelable dialog appears and its OK button
	 * closes this screen; otherwise printing runs in PrintTaskXPDA.
	 */
	private void printXPDA()
	{
		XPDA = new XPDAPrint();
		
		if( !XPDA.Init(this) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.no_printer);
    		builder.setMessage(R.string.no_printer_summary);
    		builder.setCancelable(false);
    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                     finish();
               }
    		});
    		builder.show();
		}
		else
		{
			try
			{
				new PrintTaskXPDA().execute();
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Adds one line break to a receipt line for the XPDA map entries.
	 */
	private String AddEnterInXPDA(String straddString ){
		return straddString + "\n";
	}

	/**
	 * Builds the receipt as a JSON request for an external payment app and launches that app;
	 * nothing happens unless the printer kind contains spp-r215. Each text block is appended to
	 * printText and also copied into root under a numbered key, so the first block goes under
	 * Contents.printText(1), the next under Contents.printText(2), and so on.
	 */
	private void printBixlon() {
		double[] mTotNums = new double[2];
		String mBixlonTitle = mSharePref.getString("receiptset_title", "영 수 증");
		
		JSONObject root = new JSONObject();
		JSONObject config =  new JSONObject();
		JSONArray printText =  new JSONArray();
		
	    try {
				if(mDeviceKind.contains("spp-r215")){
					/*config 설정 시작*/
					JSONObject config2 =  new JSONObject();

					config2.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
					root.put("Contents.config", config2);
					/*config 설정 끝*/

					/*result 설정 시작*/
					JSONObject resultattributes =  new JSONObject();
					resultattributes.put("Attributes.resultForUTI", "Payment_Result_3s://");
					resultattributes.put("Attributes.resultForPakageName", "co.briberix.jego3");
					root.put("Contents.resultContents", resultattributes);
					/*result 설정 끝*/
					
					/*기본설정정보 추가*/
					JSONObject Infoattributes =  new JSONObject();
					Infoattributes.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
					Infoattributes.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));	//사업자번호
					Infoattributes.put("Attributes.digitalSign", "YES");
					Infoattributes.put("Attribute.Info.displayCardString", "NO");
					root.put("Contents.Info", Infoattributes);
					
					printText.put( createTextContext(mBixlonTitle+"\n", 1, true, false, 2, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));

					printText.put( createTextContext("발행일시: " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", java.util.Locale.KOREA).format(new java.util.Date()), 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("공  급  자", 1, true, false, 1, 0) );  
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					// Supplier lines are padded to fixed widths that add up to 32 columns per
					// line, for example 16 for the business number plus 16 for the phone.
					String sSupplyCompany = PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32)+ "\n";		// 공급자상호 32
					sSupplyCompany+= PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32)+ "\n";												// 공급자대표자 32
					sSupplyCompany+= PrintUtil.KorRPad(myapp.getOfcSn(), 16) +PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)+ "\n";						// 사업자번호, 전화번호 16+16
					sSupplyCompany+= PrintUtil.KorLeft(myapp.getOfcAddr(), 32)+ "\n";										// 공급지 주소 32
					sSupplyCompany+= PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16)
							+PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);	// 담당자 정보 16+16
					printText.put( createTextContext(sSupplyCompany, 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("공급받는자", 1, true, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					// A null mobile number prints as empty, and backslashes in the customer's
					// company name are replaced with the full-width won sign before padding.
					String mobile = (mTblCust.mobile == null ? "" : mTblCust.mobile);
					String sRecvCompany = "-------------------------------";
					sRecvCompany = sRecvCompany + PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, mTblCust.compname.replaceAll("\\\\", "￦")), 32)+ "\n";		// 구매자상호 32
					sRecvCompany+= PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 15);				// 구매자대표자 15
					sRecvCompany+= PrintUtil.KorLPad(" T:" + mTblCust.telno, 17);					// 구매자 전화번호 17
					sRecvCompany+= PrintUtil.KorRPad(mTblCust.compsn, 15);									// 구매자사업자번호 15
					sRecvCompany+= PrintUtil.KorLPad(" M:" + mobile, 17) ;	// 구매자 핸드폰번호
					sRecvCompany+= PrintUtil.KorLPad(mTblCust.getFullAddr(), 32);							// 구매자 주소
					printText.put( createTextContext(sRecvCompany, 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("입금내역", 1, true, false, 1, 0) );  				// 입금내역
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					String ttlSendMoney = PrintUtil.KorRPad("입금일 방법", 12);
					ttlSendMoney = ttlSendMoney + PrintUtil.KorLPad("입금액   할인액", 20);
					printText.put( createTextContext(ttlSendMoney, 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					String itemSendMoney = "";

					// Rows are joined into one string without line breaks; each row is 12 + 11 + 9
					// = 32 columns wide, so each row begins a new line when the printer wraps at
					// 32. Every row shows the same deal date without dashes and without its first
					// two characters.
					for (int i = 0; i < mArrList.size(); i++) {
						RecvListItem mItem = mArrList.get(i);						
						mTotNums[0] += mItem.amount;
						mTotNums[1] += mItem.dc;
						itemSendMoney = itemSendMoney + PrintUtil.KorRPad(mDealDate.replace("-", "").substring(2) + " " + mItem.typeName, 12); 	// 입금일 방법
						itemSendMoney = itemSendMoney + PrintUtil.NumPad(mItem.amount, 11, myapp.getPriDecNum());	// 입금액
						itemSendMoney = itemSendMoney + PrintUtil.NumPad(mItem.dc, 9, myapp.getPriDecNum());	// 할인액	
					}

					printText.put( createTextContext(itemSendMoney, 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					// The total is amount plus discount summed over all rows, printed with 0
					// decimals; for example rows of 30000 + 1000 and 20000 + 0 give 51000.
					String ttlTotal = "합계:" + PrintUtil.NumPad(mTotNums[0] + mTotNums[1], 11, 0);
					printText.put( createTextContext(ttlTotal, 0, false, false, 2, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));

					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					String strBalance = "전미수: ";
					// The previous balance is rebuilt as the current balance plus everything
					// listed: with mCurBaln at 50000 and the total above at 51000, it prints
					// 101000, followed by the current balance of 50000.
					strBalance = strBalance + PrintUtil.NumPad(mCurBaln + mTotNums[0] + mTotNums[1], 24, myapp.getWonDecNum());
					strBalance = strBalance + "현미수: ";
					strBalance = strBalance + PrintUtil.NumPad(mCurBaln, 24, myapp.getWonDecNum());
					printText.put( createTextContext(strBalance, 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("-------------------------------", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					
					printText.put( createTextContext("\n서명:\n", 0, false, false, 2, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));
					printText.put( createTextContext("===============================\n\n\n\n\n\n", 0, false, false, 1, 0) );
					root.put("Contents.printText("+printText.length()+")", printText.getJSONObject(printText.length()-1));

					// The request is the JSON text appended to a URI prefix, with % escaped before
					// # so that the %23 produced for # is not escaped a second time.
					String data = "paymentApp://?" + root.toString();
					data = data.replace("%", "%25");
					data = data.replace("#", "%23");
					
					String packageName = "com.bixolon.icpayksn";
					// The app is launched by package name with the request as its data; request
					// code 100 has no case in onActivityResult, which for a non-cancel result then
					// only refreshes the balance in sale mode.
					Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

					intent.setData(Uri.parse(data));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, 100);
					
				}
				
			} catch (JSONException e) {
				
			}
	}
	
	/**
	 * Builds one text block for the external request: alignments 0, 1 and 2 map to left, center
	 * and right, and any value above 2 is treated as right; flags are sent as YES or NO and
	 * numbers as strings.
	 */
	private JSONObject createTextContext(String text, int alignment, boolean isBold, boolean isUnderline, int fontSize, int printDelay)	{
		
		String[] align = new String[]{ "left", "center", "right", null };
		if (alignment > 2) alignment = 2;
		
		JSONObject object = new JSONObject();
		
		try {
			object.put("Attributes.contents", text);
			object.put("Attributes.alignment", align[alignment]);
			object.put("Attributes.isBold", isBold ? "YES" : "NO");
			object.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
			object.put("Attributes.fontSize", Integer.toString(fontSize));
			
			if (printDelay >= 0) object.put("Attributes.delayPrint", Integer.toString(printDelay));
			else object.put("Attributes.delayPrint", "-"+Integer.toString(printDelay));
			
		} catch (JSONException e) { e.printStackTrace(); }
		
		return object;
	}
	
	/**
	 * Chooses the print path from the printer kind in this order: spp-r215, then xpda (both
	 * case-sensitive), then pm500 in any case, and otherwise the printer from onStart. That last
	 * path prints only when its state is 1; otherwise it asks the device to connect again, and the
	 * user has to press print once more.
	 */
	private void startPrint() {
		if(mDeviceKind.contains("spp-r215")){
			printBixlon();			
		}else if(mDeviceKind.contains("xpda")){
			printXPDA();
		} else if(mDeviceKind.toLowerCase().contains("pm500")) { //PM500 프린트
			new PrintPM500Task().execute();
		} else {
			if(m_device != null) {
				// 출력 준비가 된 경우에만 출력
				if(m_device.getState() == 1) {
					MJToast.Show(getApplicationContext(),"출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
					new PrintTask().execute();
				}else {
					MJToast.Show(getApplicationContext(),"영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
					m_device.start();
				}
			}else {
				MJToast.Show(getApplicationContext(),"영수증 프린터가 선택되지 않았습니다.");
			}
		}
	}
	
	/**
	 * Opens RecvEditAct in add mode after checking add permission (level 1) for the mode's key.
	 */
	private void startActOnAdd() {
		if( (mBizMode == 1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 1)) || (mBizMode==0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 1))) {
			
			MJToast.Show(getApplicationContext(), "[입/출금 등록] 사용권한이 없습니다.");
			return;
		
		}
		
		/* ACT_RECV_ADD */
		Intent intent = new Intent(this, RecvEditAct.class);
		intent.putExtra("bizmode",mBizMode);
		intent.putExtra("saveMode",'A');
		intent.putExtra("dealdate",mDealDate);
		intent.putExtra("ccode", mCCode);
		intent.putExtra("deallistno",mDealListNo);
		intent.putExtra("saletot", mSaleTot);
		intent.putExtra("curbaln", mCurBaln);
		// The current list totals are sent so that the edit screen sees what is already recorded;
		// the tax total is truncated to an int, so 1234.9 becomes 1234.
		intent.putExtra("recvamttot", getAmtTotal());
		intent.putExtra("recvtaxtot", (int)mTaxTot);
		intent.putExtra("recvdctot", getDcTotal());
		intent.putExtra("pt_index", mTblCust.pt_index);
		intent.putExtra("pt_cash", mTblCust.pt_cash);
		intent.putExtra("pt_card", mTblCust.pt_card);
		intent.putExtra("fee",0d);
		intent.putExtra("screenType", mScreenType);
		intent.putExtra("saletotNoTax", mTotNoTax);
		
		/* 비솔런 영수증 관련 */
		if(mDeviceID.contains("spp-r215")||mDeviceID.toLowerCase().contains("xpda")){
			// With an spp-r215 or xpda card device, the edit screen replaces this one without
			// history and no result comes back; other devices wait for ACT_RECV_ADD in
			// onActivityResult.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish(); 
		}
		else
		{
			startActivityForResult(intent, ACT_RECV_ADD);
		}
		
		/* 비솔런 영수증 관련 */
		
	}
	
	/**
	 * Click handler for the add and print buttons, matched by view id.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			startActOnAdd();
			break;
		case R.id.btn_print:
			startPrint();
			break;
		}
	}

	/**
	 * Set only when slip logging is on, which is also the only case in which onActivityResult
	 * reads it.
	 */
	private RecvListItem mPreItem;	//전표로그를 위한 이전 값 기억용
	
	/**
	 * Opens RecvEditAct in edit mode for one row after checking edit permission (level 2) for the
	 * mode's key.
	 */
	private void startActOnEdit(int pos) {
		
		if( (mBizMode == 1 && !myapp.newAuthz.GetValue("RecvPayManageUC_SALE", 2)) || (mBizMode==0 && !myapp.newAuthz.GetValue("RecvPayManageUC_BUY", 2))) {
			
			MJToast.Show(getApplicationContext(), "[입/출금 수정] 사용권한이 없습니다.");
			return;
		
		}
		
		/* ACT_RECV_EDIT */
		Intent intent = new Intent(this, RecvEditAct.class);
		RecvListItem mItem = mArrList.get(pos);
		if(myapp.getUseSlipLog())
			mPreItem = (RecvListItem) mItem.clone();		//전표로그를 위한 이전 값 기억용
		intent.putExtra("bizmode",mBizMode);
		intent.putExtra("saveMode",'E');
		intent.putExtra("code",mItem.nidx);
		intent.putExtra("dealdate", mDealDate);
		intent.putExtra("deallistno", mItem.dealListNo);
		intent.putExtra("ccode",mCCode);
		intent.putExtra("type",mItem.typeCode);
		intent.putExtra("subcode",mItem.subcode);
		intent.putExtra("amt", mItem.amount);
		intent.putExtra("dc", mItem.dc);
		intent.putExtra("bigo", mItem.bigo);
		intent.putExtra("pt_index",mTblCust.pt_index);
		intent.putExtra("pt_cash",mTblCust.pt_cash);
		intent.putExtra("pt_card",mTblCust.pt_card);
		intent.putExtra("screenType", mScreenType);
		intent.putExtra("saletotNoTax", mTotNoTax);
		intent.putExtra("fee", mItem.fee);
		// The row is stored only just before launch, so a permission refusal leaves the previous
		// mListCurPos unchanged.
		mListCurPos = pos;
		startActivityForResult(intent, ACT_RECV_EDIT);
	}
	
	/**
	 * Selects the slips for this date, office and customer, ordered by nidx. An empty deal number
	 * limits the list to slips with no deal, while a deal number of 17, for example, limits it to
	 * dealidx 17.
	 */
	private void queryList() {

		String mSqlQueryFormat = "select nidx, dealtype, amount, dc, total, fee, subcode, card_code, bankbook_code, remarks, dealidx, savepoint, usepoint, submemo, dealdate ";
		String mSqlTableName = "from " + mTblName;
		String mSqlWhereStr = " where dealdate = '" + mDealDate + "'";
		mSqlWhereStr += " and ocode = " + myapp.getOfcCode();
		String mSqlQueryStr;
		String mSqlOrderMode = " order by nidx";
		
		mSqlWhereStr += " and ccode = " + mCCode;
		
		if(mDealListNo.equals("")) {
			mSqlWhereStr += " and dealidx is null";
		}else {
			mSqlWhereStr += " and dealidx = " + mDealListNo;
		}
		
		mSqlQueryStr = mSqlQueryFormat + mSqlTableName + mSqlWhereStr + mSqlOrderMode;
		// Job id 0 tells QuerySvTask to load the result into the list.
		String[] args = {"0", mSqlQueryStr};
		new QuerySvTask().execute(args);
	}
	
	/**
	 * Sum of the listed amounts, sent to the add screen; getDcTotal below does the same for the
	 * discounts.
	 */
	private double getAmtTotal() {
		double mResultTot = 0;
		
		for(int i=0; i<mArrList.size(); i++)
			mResultTot += mArrList.get(i).amount;
		
		return mResultTot;
	}
	
	private double getDcTotal() {
		double mResultTot = 0;
		
		for(int i=0; i<mArrList.size(); i++)
			mResultTot += mArrList.get(i).dc;
		
		return mResultTot;
	}
	
	/**
	 * Removes the row at mListCurPos, so that field must still point to the deleted row when this
	 * runs; it then reports RESULT_OK and refreshes the balance in sale mode.
	 */
	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		mArrList.remove(mListCurPos);
		mListAdapt.notifyDataSetChanged();
		setResult(RESULT_OK);
		if(mBizMode == 1) {
			new receivable().execute();
		}
	}

	/* 비동기 관련 클래스 및 메소드 */
	private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Receipt lines are collected in insertion order in a LinkedHashMap and handed to
			// PM500PrintUtill in one call. Each key ends with the map size at insertion, which
			// keeps repeated names such as Line unique: Title0, DealDate1, Line2, Sender3, Line4.
			ReceiptPrint receiptPrint = ((MyApp)getApplication()).getReceiptPrint();
			Printer printer = ((MyApp)getApplication()).getPrinter();
			
			double[] mTotNums = new double[2];
			LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
			String mBixlonTitle = mSharePref.getString("receiptset_title", "영 수 증");

			dataMap.put("Title"+(dataMap.size()), mBixlonTitle);
			StringBuffer stringBuffer = new StringBuffer();
			String strDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", java.util.Locale.KOREA).format(new java.util.Date());
			stringBuffer.append("발행 일시 : ");
			stringBuffer.append(strDate);
			dataMap.put("DealDate"+(dataMap.size()), stringBuffer.toString());
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			dataMap.put("Sender"+(dataMap.size()), "공 급 자");
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			
			stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32));
			stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");
			stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16));
			stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32));
			stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));
			
			dataMap.put("SupplyCompany"+dataMap.size(), PrintUtil.KorLeft(myapp.getOfcName(), 32));																// 공급자상호
			dataMap.put("SupplyCEO"+dataMap.size(), "대표자 : " + myapp.getOfcCeo());
			dataMap.put("SupplyCompanyNumber"+dataMap.size(), PrintUtil.KorRPad(myapp.getOfcSn(), 16) +PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16));						// 사업자번호, 전화번호 16+16
			dataMap.put("SupplyAddress"+dataMap.size(), PrintUtil.KorLeft(myapp.getOfcAddr(), 32));										// 공급지 주소 32
			dataMap.put("SupplyCharge"+dataMap.size(), PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) +PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));	// 담당자 정보 16+16
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			
			dataMap.put("From"+(dataMap.size()), "공급받는자");
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			
			// Customer details are joined into one entry of 32-column pieces without line breaks,
			// unlike the separate supplier entries above.
			stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\","￦"), 32));
			stringBuffer.append(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16));
			stringBuffer.append(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
			stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) + PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16));
			stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));
			
			dataMap.put("CustInfo"+dataMap.size(), stringBuffer.toString());
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			
			dataMap.put("SendMoneyTitle"+(dataMap.size()), "입금내역");
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.append(PrintUtil.KorRPad("입금일 방법", 12));
			stringBuffer.append(PrintUtil.KorLPad("입금액   할인액", 20));
			
			dataMap.put("SendMoneyinfo"+dataMap.size(), stringBuffer.toString());
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());			

			// Each row is one 32-column entry (12 + 11 + 9), and the totals accumulate for the sum
			// line below.
			for (int i = 0; i < mArrList.size(); i++) {
				RecvListItem mItem = mArrList.get(i);						
				mTotNums[0] += mItem.amount;
				mTotNums[1] += mItem.dc;
				
				stringBuffer.append(PrintUtil.KorRPad(mDealDate.replace("-", "").substring(2) + " " + mItem.typeName, 12));
				stringBuffer.append(PrintUtil.NumPad(mItem.amount, 11, myapp.getPriDecNum()));
				stringBuffer.append(PrintUtil.NumPad(mItem.dc, 9, myapp.getPriDecNum()));
				dataMap.put("Body"+dataMap.size(), stringBuffer.toString());
				stringBuffer.delete(0, stringBuffer.length());
			}
			
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());			
			
			dataMap.put("TTotal"+dataMap.size(), "합계:" + PrintUtil.NumPad(mTotNums[0] + mTotNums[1], 11, 0));
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			dataMap.put("Body"+dataMap.size(), stringBuffer.toString());
			
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			dataMap.put("Sign"+dataMap.size(), stringBuffer.toString());
			dataMap.put("Line"+(dataMap.size()) , "--------------------------------");
			stringBuffer.delete(0, stringBuffer.length());
			
			PM500PrintUtill tmpPM500PrintUtill = new PM500PrintUtill();
			// The task returns true whatever this print call did, so onPostExecute only hides the
			// dialog.
			tmpPM500PrintUtill.StartPrint(dataMap, receiptPrint, printer, 1);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if( mProgDiag != null && mProgDiag.isShowing() ) {
				mProgDiag.dismiss();
			}
		}
	}
	
	private class PrintTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// m_stringBuffer is created fresh for each run and cleared after each printed block.
			m_stringBuffer = new StringBuffer();
			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 출력중입니다.");
			mProgDiag.show();
		}
		
		private StringBuffer m_stringBuffer;
		
		@Override
		protected Boolean doInBackground(String... params) {
			double[] mTotNums = new double[2];
			String mBixlonTitle = mSharePref.getString("receiptset_title", "영 수 증");
			// Prints directly through m_device, block by block, on the background thread; each
			// heading sets a style and resetFontStyle returns to normal text before the body.
			m_device.setFontStyle(true, true, false, 2, 2, 20);
			m_device.print(mBixlonTitle + "\n");
			
			m_device.resetFontStyle();
			
			String strDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", java.util.Locale.KOREA).format(new java.util.Date());
						
			m_stringBuffer.append("발행 일시 : ");
			m_stringBuffer.append(strDate);
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			
			m_stringBuffer.delete(0, m_stringBuffer.length());
			
			m_device.setFontStyle(true, false, false, 2, 1, 20); 
			m_device.print("공 급 자");
			m_device.resetFontStyle();
			
			m_device.printLine(1);
			
			m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n");	//공급자상호			
			m_stringBuffer.append("대표자 : " + myapp.getOfcCeo() + "\n");				//공급자 대표자
			m_stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n");
			m_stringBuffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32) + "\n");	//공급자 주소
			m_stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));	//공급자 담당자정보
						
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			
			m_stringBuffer.delete(0, m_stringBuffer.length());
			
			m_device.setFontStyle(true, false, false, 2, 1, 20); 
			m_device.print("공급받는자");
			m_device.resetFontStyle();
			
			m_device.printLine(1);
			
			m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\","￦"), 32) + "\n");	//공급받는자 상호
			m_stringBuffer.append(PrintUtil.KorRPad("대표자:"+mTblCust.ceoname, 16));
			m_stringBuffer.append(PrintUtil.KorRPad(" T:"+mTblCust.telno, 16));
			m_stringBuffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) + PrintUtil.KorLeft(" M:"+(mTblCust.mobile == null ? "" : mTblCust.mobile), 16) + "\n");
			m_stringBuffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(),32));

			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);

			m_stringBuffer.delete(0, m_stringBuffer.length());
			
			
			m_device.setFontStyle(true, false, false, 2, 1, 20); 
			m_device.print("입금내역");
			m_device.resetFontStyle();
			
			m_device.printLine(1);
			
			m_stringBuffer.append(PrintUtil.KorRPad("입금일 방법", 12));	
			m_stringBuffer.append(PrintUtil.KorLPad("입금액   할인액", 20));
			
			m_device.print(m_stringBuffer.toString());
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());

			// Each row is printed as one 32-column string without a line break, and the totals
			// accumulate for the sum and balance lines.
			for (int i = 0; i < mArrList.size(); i++) {
				RecvListItem mItem = mArrList.get(i);						
				mTotNums[0] += mItem.amount;
				mTotNums[1] += mItem.dc;
				
				m_stringBuffer.append(PrintUtil.KorRPad(mDealDate.replace("-", "").substring(2) + " " + mItem.typeName, 12));
				m_stringBuffer.append(PrintUtil.NumPad(mItem.amount, 11, myapp.getPriDecNum()));
				m_stringBuffer.append(PrintUtil.NumPad(mItem.dc, 9, myapp.getPriDecNum()));
				
				m_device.print(m_stringBuffer.toString());
				m_stringBuffer.delete(0, m_stringBuffer.length());
			}
			m_device.printLine(1);
			
			m_stringBuffer.delete(0, m_stringBuffer.length());
			
			m_device.setFontStyle(false, false, false, 2, 1, 19);
			m_device.print("합계:" + PrintUtil.NumPad(mTotNums[0] + mTotNums[1], 11, 0));
			m_device.resetFontStyle();
			m_device.printLine(1);
			
			// The previous balance is the current balance plus the listed amounts and discounts,
			// as on the other receipt paths.
			m_stringBuffer.append("전미수: " + PrintUtil.NumPad(mCurBaln+mTotNums[0]+mTotNums[1], 24, myapp.getWonDecNum()) + "\n");
			m_stringBuffer.append("현미수: " + PrintUtil.NumPad(mCurBaln, 24, myapp.getWonDecNum()));
			m_device.print(m_stringBuffer.toString());
			m_stringBuffer.delete(0, m_stringBuffer.length());
			m_device.printLine(1);
			
			m_device.setFontStyle(true, false, false, 2, 1, 19);			
			m_stringBuffer.append("\n서명 :  \n\n");
			m_device.print(m_stringBuffer.toString());
			m_device.resetFontStyle();
			m_device.printLine(1);
			m_stringBuffer.delete(0, m_stringBuffer.length());
			
			m_device.print("\n\n");
			// flush pushes the queued text to the printer; the task returns null, and
			// onPostExecute does not read it.
			m_device.flush();
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(mProgDiag != null&&mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
		}
	}

	private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_stringBuffer = new StringBuffer();

			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 출력중입니다.");
			mProgDiag.show();
		}

		private StringBuffer m_stringBuffer;

		@Override
		protected Boolean doInBackground(String... params) {
			double[] mTotNums = new double[2];
			// Same layout as PrintPM500Task, collected in a LinkedHashMap with size-suffixed keys,
			// but the separators come from XPDA.AddLineXPDA and some supplier lines get a trailing
			// line break.
			LinkedHashMap<String,String> hashList = new LinkedHashMap<String, String>();
			String mBixlonTitle = mSharePref.getString("receiptset_title", "영 수 증");

			hashList.put("Title"+hashList.size(), mBixlonTitle + "\n");
			StringBuffer sbffer = new StringBuffer();
			String strDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", java.util.Locale.KOREA).format(new java.util.Date());
			sbffer.append("발행 일시 : ");
			sbffer.append(strDate);
			hashList.put("DealDate"+(hashList.size()), sbffer.toString());

			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			hashList.put("Sender"+(hashList.size()),"공 급 자");
			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());

			sbffer.append(PrintUtil.KorLeft(myapp.getOfcName(), 32) + "\n");	//공급자상호
			sbffer.append("대표자 : " + myapp.getOfcCeo() + "\n");				//공급자 대표자
			sbffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16) +PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)+ "\n");						// 사업자번호, 전화번호 16+16
			sbffer.append(PrintUtil.KorLeft(myapp.getOfcAddr(), 32)+ "\n");										// 공급지 주소 32
			sbffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16)+PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));// 담당자 정보 16+16

			hashList.put("SupplyCompany" + hashList.size(), AddEnterInXPDA(PrintUtil.KorLeft(myapp.getOfcName(), 32)));
			hashList.put("SupplyCEO" + hashList.size(), AddEnterInXPDA("대표자 : " + myapp.getOfcCeo()));
			hashList.put("SupplyCompanyNumber" + hashList.size(), AddEnterInXPDA(PrintUtil.KorRPad(myapp.getOfcSn(), 16) +PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)));
			hashList.put("SupplyAddress" + hashList.size(), AddEnterInXPDA(PrintUtil.KorLeft(myapp.getOfcAddr(), 32)));										// 공급지 주소 32
			hashList.put("SupplyCharge" + hashList.size(), PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16)+PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));	// 담당자 정보 16+16
			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			hashList.put("From"+(hashList.size()), AddEnterInXPDA("공급받는자"));
			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.append(PrintUtil.KorLeft(mTblCust.compname.replaceAll("\\\\","￦"), 32) + "\n");	//공급받는자 상호
			sbffer.append(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16));
			sbffer.append(PrintUtil.KorRPad(" T:" + mTblCust.telno, 16));
			sbffer.append(PrintUtil.KorRPad(mTblCust.compsn, 16) + PrintUtil.KorLeft(" M:" + (mTblCust.mobile == null ? "" : mTblCust.mobile), 16) + "\n");
			sbffer.append(PrintUtil.KorLeft(mTblCust.getFullAddr(), 32));							// 구매자 주소
			hashList.put("CustInfo" + hashList.size(), sbffer.toString());

			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			hashList.put("SendMoneyTitle" + hashList.size(), "입금내역");						// 입금내역
			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());

			sbffer.append(PrintUtil.KorRPad("입금일 방법", 12));
			sbffer.append(PrintUtil.KorLPad("입금액   할인액", 20));
			hashList.put("SendMoneyinfo" + hashList.size(), sbffer.toString());

			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			for (int i = 0; i < mArrList.size(); i++) {
				RecvListItem mItem = mArrList.get(i);
				mTotNums[0] += mItem.amount;
				mTotNums[1] += mItem.dc;

				sbffer.append(PrintUtil.KorRPad(mDealDate.replace("-", "").substring(2) + " " + mItem.typeName, 12));
				sbffer.append(PrintUtil.NumPad(mItem.amount, 11, myapp.getPriDecNum()));
				sbffer.append(PrintUtil.NumPad(mItem.dc, 9, myapp.getPriDecNum()));
				hashList.put("Body" + hashList.size(), sbffer.toString());

				sbffer.delete(0, sbffer.length());
			}
			hashList.put("Line"+(hashList.size()) , XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			hashList.put("TTotal" + hashList.size(), "합계:" + PrintUtil.NumPad(mTotNums[0] + mTotNums[1], 11, 0));
			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());
			hashList.put("Body" + hashList.size(), sbffer.toString());

			hashList.put("Line"+(hashList.size()) ,XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			hashList.put("Sign" + hashList.size(), sbffer.toString());

			hashList.put("Line"+(hashList.size()) , XPDA.AddLineXPDA());
			sbffer.delete(0, sbffer.length());

			// XPDA must already have been initialised by printXPDA.
			XPDA.StartPrint(hashList);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mProgDiag != null&&mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
		}
	}

	/**
	 * 같은 거래번호를 사용하는 전표가 여러 건이면 복합결제번호를 가져오거나 새로 만들어
	 * 복합결제번호가 비어 있는 전표에 설정한다.
	 */
	private class SetComplexNum extends AsyncTask<TblRecv, Void, Boolean> {
		/**
		 * sDealidx and sDealDate come from the added slip, sCompexNum is the number chosen for it,
		 * and mErrMsg holds the toast text for a failure.
		 */
		String sDealidx;
		String sDealDate;
		String sCompexNum;
		String mErrMsg;

		@Override
		protected void onPreExecute() {
			mProgDiag.setMessage("복합결제 체크 진행중..");
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(TblRecv... params) {
			TblRecv mTblItem = params[0];
			sDealidx = mTblItem.dealidx;
			sDealDate = mTblItem.dealdate;
			
			// A deal with a single slip, or a failed check, needs no number and counts as success;
			// a failed check leaves its message in mErrMsg without showing it.
			if(!ComplexYn()) return true;			
			sCompexNum = ComPlexNum();
			if(sCompexNum == "") {
			  mErrMsg = "오류! 복합결제 번호 생성 또는 가져오기시 오류가 발생하였습니다.";
			  return false; 
			}
			if(!CompexNumUpdate()) {
				mErrMsg = "오류! 복합결제 번호 업데이트시 오류가 발생하였습니다.";
				return  false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(mProgDiag != null&&mProgDiag.isShowing()){
				// Dismissal is wrapped so that an exception from the dialog cannot stop the error
				// toast below.
				try {
					mProgDiag.dismiss();
				} catch (Exception e) {
				}
			}
			if(!result) {
				MJToast.Show(getApplicationContext(), mErrMsg);				
			}
		}
		
		//복합 결제 여부 판별
		private boolean ComplexYn() {
			// Counts the slips that share the deal number in the mode's table; more than one means
			// a combined payment.
			JSONArray mRtnVal = WebUtil.getJSArraySQL("select count(*) as cnt from " + mTblName + " where dealidx = " + sDealidx);
			
			if(mRtnVal == null) {
				mErrMsg = "오류! 복합결제 여부 확인 중 오류가 발생하였습니다.";
				return false;
			}
			
			JSONObject jobj = null;
			int mResultCount = 0;
			
			try {
				jobj = mRtnVal.getJSONObject(0);
				mResultCount = jobj.getInt("cnt");
			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "오류! 복합결제 여부 확인 중 오류가 발생하였습니다.";
				return false;
			}
			
			if(mResultCount > 1) {
				return true;
			}else {
				return false;
			}
		}
		
		//기존 complexNum 조회, 없으면 신규 생성
		private String ComPlexNum(){
			// Reuses the one non-empty number already on the deal's slips, or else builds a new
			// one from the deal date without dashes and without its first two characters, then the
			// next four-digit sequence for that prefix in the office, then the employee code as
			// two digits.
			String sResult = "";
			// A date written as YYYY-MM-DD becomes the six characters YYMMDD.
			String sTemp = sDealDate.replace("-", "").substring(2);
			String mRtnSqlStr = "select complexnum from " + mTblName + " where dealidx = " + sDealidx;
			mRtnSqlStr += " and complexnum != '' ";
			mRtnSqlStr += " group by complexnum ";
			
			JSONArray mRtnVal = WebUtil.getJSArraySQL(mRtnSqlStr);
			
			JSONObject jobj = null;

			// A null answer is taken to mean the deal has no number yet.
			if(mRtnVal == null) {
				//기존값이 없는경우,
				mRtnSqlStr = "select ifnull(max(a.complexnum) + 1,1) as maxseq from  ";
				// SQL substring counts from 1, so positions 7 to 10 hold the sequence right after
				// the six-character prefix; the highest sequence is incremented, or 1 is used when
				// no number matches the prefix.
				mRtnSqlStr += " (select substring(a.complexnum,7,4) as complexnum from  ";
				mRtnSqlStr += mTblName + " as a";
				mRtnSqlStr += " where ";
				mRtnSqlStr += " a.complexnum like '" + sTemp + "%'";
				mRtnSqlStr += " and a.ocode = " + myapp.getOfcCodeStr();
				mRtnSqlStr += " ) as a";
				
				mRtnVal = WebUtil.getJSArraySQL(mRtnSqlStr);
				
				if(mRtnVal == null) {
					return "";
				}
				
				try {
					jobj = mRtnVal.getJSONObject(0);
					
					int nSeq = jobj.getInt("maxseq");					
					// For example, sequence 3 and employee code 5 give the prefix followed by 0003
					// and then 05.
					sResult = sTemp + String.format("%04d", nSeq) + String.format("%02d", Integer.parseInt(myapp.getEmpCode()));
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "오류! 복합결제 번호 생성시 오류가 발생하였습니다.";
					return "";
				}
			}else if(mRtnVal.length() == 1) {
				//기존값이 존재하는 경우
				try {					
					jobj = mRtnVal.getJSONObject(0);
					sResult = jobj.getString("complexnum");
					
				} catch (JSONException e) {
					e.printStackTrace();
					mErrMsg = "오류! 복합결제 번호 생성시 오류가 발생하였습니다.";
					return "";
				}
			}
			
			// When several different numbers already exist, the result stays empty, and
			// doInBackground reports that as an error.
			return sResult;
        }
		
		
		/**
		 * Writes the number only to the deal's slips whose number is still empty, so slips already
		 * numbered keep theirs; success means an [ok] reply.
		 */
		private boolean CompexNumUpdate() {
			String mRtnSqlStr = "update " + mTblName + " set";
			mRtnSqlStr += " complexnum = '" + sCompexNum + "'";
			mRtnSqlStr += " where ";
			mRtnSqlStr += " dealidx = " + sDealidx;
			mRtnSqlStr += " and complexnum = '' ";
			
			
			if(!WebUtil.getSqlExec(mRtnSqlStr).startsWith("[ok]")) return false;
			
			return true;
		}
		
	}
	
	private class DelComplexNum extends AsyncTask<Void, Void, Boolean> {
		String mErrMsg;

		@Override
		protected void onPreExecute() {
			// Runs after each delete and does nothing when the screen has no deal number.
			mProgDiag.setMessage("복합결제 체크 진행중..");
			mProgDiag.show();
		}

		/**
		  해당 거래번호의 전표가 1건만 남은 경우 complexnum을 ''로 처리
		 */
		@Override
		protected Boolean doInBackground(Void... param) {
			if(mDealListNo.equals("")) return true;
			
			if(!DelComplexYn()) return true;
			
			if(!CompexNumDel()) return false;
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(mProgDiag != null&&mProgDiag.isShowing()){
				mProgDiag.dismiss();
			}
			
		}
		
		/**
		 * True only when exactly one slip of the screen's deal number remains; a failed query or
		 * parse returns false, which leaves the numbers as they are.
		 */
		private boolean DelComplexYn() {
			JSONArray mRtnVal = WebUtil.getJSArraySQL("select count(*) as cnt from " + mTblName + " where dealidx = " + mDealListNo);

			if(mRtnVal == null) {
				return false;
			}
			
			JSONObject jobj = null;
			int nCnt = 0;
			try {
				jobj = mRtnVal.getJSONObject(0);
				nCnt = jobj.getInt("cnt");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
			if(nCnt == 1)
				return true;
			
			return false;
		}
		
		/**
		 * Clears the number on every slip of the deal; a failure sets no message and is not shown,
		 * since onPostExecute only hides the dialog.
		 */
		private boolean CompexNumDel() {
			String mRtnSqlStr = "update " + mTblName + " set";
			mRtnSqlStr += " complexnum = ''";
			mRtnSqlStr += " where ";
			mRtnSqlStr += " dealidx = " + mDealListNo;
			
			if(!WebUtil.getSqlExec(mRtnSqlStr).startsWith("[ok]")) return false;
			
			return true;
		}
		
	}
	
	/**
	* 입금 전표 삭제 요청
	*/
	private class DelTask extends AsyncTask<Object, Void, Object[]> {		
		/**
		 * Creation time of the slip, read before the delete request so the log entry can carry it.
		 */
		private String slip_data_created = null;
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Object[] doInBackground(Object... params) {		
			RecvListItem mItem = (RecvListItem) params[0];
			
			String[] args = {""+mBizMode, ""+mItem.nidx};
			
			// Points are adjusted only for sale-mode slips when the point option is on and the
			// customer's pt_index is 1; the saved points are read before the delete request is
			// sent.
			boolean usePoint = myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 1;
			double oldPoint = usePoint ? WebUtil.getSqlResultDouble("SELECT r.savepoint FROM receive AS r WHERE r.nidx = " + mItem.nidx) : 0;
			
			String sqlTemp = mBizMode==1 ? "SELECT data_created FROM receive WHERE nidx = " + mItem.nidx : "SELECT data_created FROM payment WHERE nidx = " + mItem.nidx;
			slip_data_created = WebUtil.getSqlResultString(sqlTemp);
			
			// Deletion goes through the server function with the mode and nidx; only an [ok] reply
			// subtracts the old points from the customer's total.
			String delResult = WebUtil.getSqlFunc("sql_recv_del.php", args);
			if(usePoint && delResult != null && delResult.startsWith("[ok]"))
			WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = c.cur_pt - " + oldPoint + " WHERE c.code = " + mTblCust.code);
			
			return new Object[] {delResult, mItem};
		}

		@Override
		protected void onPostExecute(Object[] result) {							
			String resultStr = (String) result[0];
			RecvListItem mItem = (RecvListItem) result[1];		

			try{
				// With card device ksnet_btic0 the row is treated as deleted whatever the server
				// answered, and no slip log is written for it.
				if(resultStr.startsWith("[ok]") || mDeviceID.equals("ksnet_btic0")) {					 	
					/* 전표로그를 위한 기록 */
					if(myapp.getUseSlipLog() && !mDeviceID.equals("ksnet_btic0")){			
						WebLog.OnResultListener mListener = new WebLog.OnResultListener()
						{
							@Override
							public void OnResult(WebLog log, String result, Object[] tag)
							{	
				
								if(result.startsWith("[ok]")){	
									succedDel();
								}else{									
									new AlertDialog.Builder(RecvListAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.")
									.setPositiveButton("확인",null).show();
								}
				
							}};
							
							WebLog log = new WebLog(myapp,mListener);
							if(mBizMode == 0 )
								log.writePaymentLog("2", mItem.nidx, mCCode, Double.toString(mItem.amount),
										Double.toString(mItem.dc), Double.toString(mItem.fee), Integer.toString(mItem.typeCode),
										mItem.subcode, mDealListNo,mDealDate,"",
										mItem.submemo,Double.toString(mItem.savepoint),Double.toString(mItem.usepoint),
										mItem.bigo, Double.toString(mItem.total), mMyDeviceName, mMyMAC, mMyIP, "",slip_data_created,null);
							else
								log.writeReceiveLog("2", mItem.nidx, mCCode, Double.toString(mItem.amount),
										Double.toString(mItem.dc), Double.toString(mItem.fee), Integer.toString(mItem.typeCode),
										mItem.subcode, mDealListNo, mDealDate, "",
										mItem.submemo,Double.toString(mItem.savepoint),Double.toString(mItem.usepoint),
										mItem.bigo, Double.toString(mItem.total), mMyDeviceName, mMyMAC, mMyIP, "",slip_data_created,null);
					}else{
						succedDel();
					}
					/* 전표로그를 위한 기록 */
				}else{
					new AlertDialog.Builder(RecvListAct.this).setTitle("처리실패").setMessage(resultStr)
					.setPositiveButton("확인",null).show();
				}
			}finally {
				// The finally block always hides the dialog and, on the same success test as
				// above, starts DelComplexNum.
				if( mProgDiag != null && mProgDiag.isShowing() ) mProgDiag.dismiss();
				if(resultStr.startsWith("[ok]") || mDeviceID.equals("ksnet_btic0")) new DelComplexNum().execute();//complexnum값 null 처리
			}
			
		}
	}

	/* 목록 조회 */
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {

		/**
		 * Selects how onPostExecute uses the rows; 0, the only value handled, replaces the list.
		 */
		private int jobID;

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			return  WebUtil.getJSArraySQL(params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray jsonObjects) {

			switch(jobID) {
			
			case 0:				
				// The list is cleared first, so the size test below always passes, and a null
				// answer, taken as no rows, always opens the add screen automatically.
				mArrList.clear();
				if( jsonObjects == null ) {
					if(mArrList.size() == 0) {
						mIsFirstAutoAdd = true;
						startActOnAdd();
					}
				} else {
					for(int i=0; i<jsonObjects.length(); i++) {
						try {
							JSONObject jsonObject = jsonObjects.getJSONObject(i);
							RecvListAdt.RecvListItem mItem = mListAdapt.new RecvListItem(jsonObject.getInt("nidx"),					
								jsonObject.getInt("dealtype"),
								jsonObject.getString("subcode"),
								jsonObject.getDouble("amount"),
								jsonObject.getDouble("dc"),
								jsonObject.getDouble("fee"),
								jsonObject.getDouble("total"),
								jsonObject.getString("dealidx"),
								jsonObject.getString("remarks"),
								jsonObject.getDouble("savepoint"),
								jsonObject.getDouble("usepoint"),
								jsonObject.getString("submemo"),
								jsonObject.getString("dealdate")
				);
							mArrList.add(mItem);
						} catch (JSONException e) {	
							e.printStackTrace();
							MJToast.Show(getApplicationContext(), "통신오류!\n"+ e.getMessage());
						}
					}   
				}
				mListAdapt.notifyDataSetChanged();
			}

			if( mProgDiag != null && mProgDiag.isShowing() ) mProgDiag.dismiss();
		}
	}
	
 /**
  * Decides whether a card slip needs a card cancellation: the approval number must match exactly
  * one vanoutdata row, and that row's agreeweek must match exactly one vanindata row. When both
  * are found, the user goes to startPaymentWithdrawalAct; in every other case the slip is deleted
  * through DelTask.
  */
 private class IsValidAuthNumber extends AsyncTask<String, Void, Boolean> {

    private String mAuthNumber;

    private String mAuthDate;

    private String mAuthSum;

    private String mInstallment;

    private String mVanInCode;

    private String mCashCard;

    private String mFcode;

	@Override
	protected Boolean doInBackground(String... params) {
		mAuthNumber = params[0];

		boolean isValidityAuthNumber = isValidityCheckAuthNumber();
		if (isValidityAuthNumber == true)
			return getVanInDataInfo();

		return isValidityAuthNumber;
	}

	@Override
	protected void onPreExecute() 
	{
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result == true)
		{
			startPaymentWithdrawalAct();
		}
		else
		{
			new DelTask().execute(mArrList.get(mListCurPos));
		}
	}

	private boolean isValidityCheckAuthNumber() {
		// Keeps the approval date and the agreeweek value, which the next query uses as the
		// vanindata code.
		JSONArray jSONArray = WebUtil.getJSArraySQL("SELECT agreedate, agreeweek FROM vanoutdata WHERE agreeno = '" + mAuthNumber + "';");

		if (jSONArray != null && jSONArray.length() == 1) 
		{
			try {
				mAuthDate = jSONArray.getJSONObject(0).getString("agreedate");
				mVanInCode = jSONArray.getJSONObject(0).getString("agreeweek");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} 
		else
			return false;

		return true;
	}

	private boolean getVanInDataInfo() {
		JSONArray jSONArray = WebUtil.getJSArraySQL("SELECT i.dealidx, price, allot, cashcard,tradeno FROM vanindata i, vanoutdata o WHERE i.code = o.agreeweek and i.code = " + mVanInCode);

		if (jSONArray != null && jSONArray.length() == 1) 
		{
			try {
				mFcode = jSONArray.getJSONObject(0).getString("dealidx");
				mAuthSum = jSONArray.getJSONObject(0).getString("price");
				mInstallment = jSONArray.getJSONObject(0).getString("allot");
				mCashCard = jSONArray.getJSONObject(0).getString("cashcard");
				// mTradeNo is the activity field, so it stays set after this task ends.
				mTradeNo = jSONArray.getJSONObject(0).getString("tradeno");
				
				// An installment of 0 is sent as 00; other values pass unchanged.
				if (mInstallment.equals("0"))
	    			mInstallment = "00";				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		} 
		else
			return false;

		return true;
	}

	/**
	 * Chooses the cancellation screen by card device kind. Each branch loads the row fields that
	 * its screen uses, and every branch that builds an intent gets the approval details added at
	 * the end and starts with request code 31.
	 */
	private void startPaymentWithdrawalAct() {
		Intent intent = null;
		PreferenceManager.getDefaultSharedPreferences(RecvListAct.this);
        
        if (mDeviceID.equals("ksnet_btic0")) {
        	// KscicResultAct gets the business name and number from preferences plus the trade
        	// number, tax total and all row fields, and this screen stays open.
        	intent = new Intent(RecvListAct.this, KscicResultAct.class);
        	intent.putExtra("comp_name", mPreferences.getString("business_registration_Name", ""));
	        intent.putExtra("bizno", mPreferences.getString("business_registration_number", ""));
	        intent.putExtra("tradeno", mTradeNo);
	        intent.putExtra("tax", mTaxTot);
	        
	        intent.putExtra("recv_cancel", "ok"); //입금
	        intent.putExtra("dealListNo", mArrList.get(mListCurPos).dealListNo);
	        intent.putExtra("dealdate", mArrList.get(mListCurPos).dealdate);
	        intent.putExtra("submemo", mArrList.get(mListCurPos).submemo);
			intent.putExtra("bigo", mArrList.get(mListCurPos).bigo);
			intent.putExtra("typeCode", mArrList.get(mListCurPos).typeCode);
			intent.putExtra("subcode", mArrList.get(mListCurPos).subcode);
			intent.putExtra("mMyMAC", mMyMAC);
			intent.putExtra("mMyDeviceName", mMyDeviceName);
			intent.putExtra("mMyIP", mMyIP);
			intent.putExtra("ccode", mCCode);
			intent.putExtra("total", mArrList.get(mListCurPos).total);
			intent.putExtra("dc", mArrList.get(mListCurPos).dc);
			intent.putExtra("amount", mArrList.get(mListCurPos).amount);
			intent.putExtra("fee", mArrList.get(mListCurPos).fee);
		} else if (mDeviceID.contains("spp-r215")) {
			intent = new Intent(RecvListAct.this, BixolonCardWithdrawalAct.class);

			// The spp-r215 and xpda branches also store the row's nidx and the mode on the
			// application object, and call finish() so this screen closes as the cancellation
			// screen opens.
			myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
			myapp.setBxBizmode(String.valueOf(mBizMode));
			intent.putExtra("auth_number", mAuthNumber);
			intent.putExtra("trade_number", mTradeNo);
			intent.putExtra("recv", true); //입금
			
			intent.putExtra("dealListNo", mArrList.get(mListCurPos).dealListNo);
	        intent.putExtra("dealdate", mArrList.get(mListCurPos).dealdate);
	        intent.putExtra("submemo", mArrList.get(mListCurPos).submemo);
			intent.putExtra("bigo", mArrList.get(mListCurPos).bigo);
			intent.putExtra("typeCode", mArrList.get(mListCurPos).typeCode);
			// The sub code is sent as an int here, parsed from the row's text.
			intent.putExtra("subcode", Integer.parseInt(mArrList.get(mListCurPos).subcode));
			intent.putExtra("mMyMAC", mMyMAC);
			intent.putExtra("mMyDeviceName", mMyDeviceName);
			intent.putExtra("mMyIP", mMyIP);
			intent.putExtra("ccode", mCCode);
			intent.putExtra("total", mArrList.get(mListCurPos).total);
			intent.putExtra("dc", mArrList.get(mListCurPos).dc);
			intent.putExtra("amount", mArrList.get(mListCurPos).amount);
			intent.putExtra("fee", mArrList.get(mListCurPos).fee);
			intent.putExtra("screenType", mScreenType);
			finish();
		}
        else if (mDeviceID.toLowerCase().contains("xpda")) {			

			myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
			myapp.setBxBizmode(String.valueOf(mBizMode));
			
			intent = new Intent(RecvListAct.this, XPDACardWithdrawalAct.class);

			myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
			myapp.setBxBizmode(String.valueOf(mBizMode));
			intent.putExtra("auth_number", mAuthNumber);
			intent.putExtra("trade_number", mTradeNo);
			intent.putExtra("recv", true); //입금
			
			intent.putExtra("dealListNo", mArrList.get(mListCurPos).dealListNo);
	        intent.putExtra("dealdate", mArrList.get(mListCurPos).dealdate);
	        intent.putExtra("submemo", mArrList.get(mListCurPos).submemo);
			intent.putExtra("bigo", mArrList.get(mListCurPos).bigo);
			intent.putExtra("typeCode", mArrList.get(mListCurPos).typeCode);
			intent.putExtra("subcode", Integer.parseInt(mArrList.get(mListCurPos).subcode));
			intent.putExtra("mMyMAC", mMyMAC);
			intent.putExtra("mMyDeviceName", mMyDeviceName);
			intent.putExtra("mMyIP", mMyIP);
			intent.putExtra("ccode", mCCode);
			intent.putExtra("total", mArrList.get(mListCurPos).total);
			intent.putExtra("dc", mArrList.get(mListCurPos).dc);
			intent.putExtra("amount", mArrList.get(mListCurPos).amount);
			intent.putExtra("fee", mArrList.get(mListCurPos).fee);
			intent.putExtra("screenType", mScreenType);
			finish();
		}
        else if (mDeviceID.toLowerCase().contains("pm500")) {
        
		// The pm500 branch sends only the approval and trade numbers and the recv flag besides the
		// shared extras, and leaves this screen open so that the result returns under code 31.
		myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
		myapp.setBxBizmode(String.valueOf(mBizMode));
		
		intent = new Intent(RecvListAct.this, PM500CardWithdrawalAct.class);

		myapp.setBxRecvCode(String.valueOf(mArrList.get(mListCurPos).nidx));
		myapp.setBxBizmode(String.valueOf(mBizMode));
		intent.putExtra("auth_number", mAuthNumber);
		intent.putExtra("trade_number", mTradeNo);
		intent.putExtra("recv", true); //입금
		
        } else {
			// Other card devices skip the cancellation and delete the slip directly.
			new DelTask().execute(mArrList.get(mListCurPos));
			return;
    	}
		
		// process_state 31 matches the request code used below.
		intent.putExtra("process_state", 31);
		intent.putExtra("auth_number", mAuthNumber);
		intent.putExtra("auth_date", mAuthDate);
		intent.putExtra("auth_sum", mAuthSum);
		intent.putExtra("auth_installment", mInstallment);
		
		startActivityForResult(intent, 31);
	}
	
	} 

}
