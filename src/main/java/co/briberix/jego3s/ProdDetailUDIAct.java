/*
 * Shows the UDI (medical device identifier) details of one product in read-only fields. onCreate
 * binds the views and sets up the scanner for the device, then reads the save mode from the
 * intent. For modes 'E' and 'V' it copies the passed name and spec into their fields and starts
 * LoadTask, which runs a joined stock query off the UI thread and fills the remaining fields.
 * onResume re-attaches the vendor scanner utilities or registers the scanner broadcast receiver,
 * and onPause unregisters it. initActivityCommon must run before initGetIntent, because the latter
 * uses myapp, the views and the toolbar that the former sets up.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblUDI;
import co.briberix.pub.util.ViewUtil;

import java.util.ArrayList;

/**
 * Detail screen for one UDI; its mode and the UDI value come from the starting intent's extras.
 */
public class ProdDetailUDIAct extends Jego3SAppCompatActivity {
	
    // 제품 구조체
    public class ProductSet
    {
    	//부모제품코드
    	public int parentPcode;
    	
    	//자식제품수량
    	public double childQty;
    }
	
	
	//SharedPreferences
	private SharedPreferences mSharePref;
	/**
	 * Application object, cast from getApplication in initActivityCommon; scanner checks, layout
	 * flags, formatting and the login check all go through it.
	 */
	private MyApp myapp;
	
	private EditText mEdtProdName;		//상품명
	private EditText mEdtProdNorm; 		//상품규격
	private EditText mEdtUDI;
	private EditText mEdtUDIQty;
	private EditText mEdtItemName;
	private EditText mEdtTypeName;
	private EditText mEdtBrandName;
	private EditText mEdtPermitNo;
	private EditText mEdtMeaclassNo;
	private EditText mEdtGrade;
	private EditText mEdtPackquantity;
	private EditText mEdtRcpersalaryCode;
	private EditText mEdtLotNo;
	private EditText mEdtItemSeq;
	private EditText mEdtManufym;
	private EditText mEdtTimeLimit;
	
	//바코드스캐너
	private ImageView mBluetoothStatus;
	
	// 프로세스 다이얼로그
	private ProgressDialog mProgDiag;
	
		
	//저장구분 SaveMode A-새로운 등록, E-수정
	private char mSaveMode = ' ';
	/**
	 * Holds only the UDI received in the intent, which LoadTask puts into its WHERE clause.
	 */
	private TblProd mTblProd = new TblProd();
	/**
	 * Receives the query result through loadData; onPostExecute copies its fields into the edit
	 * texts.
	 */
	private TblUDI mTBLUDI = new TblUDI();
	
	// 새로운 툴바
	private Toolbar mTopToolbar;
	private TextView mTitle;
	
	// 바코드스캐너타입
	private String mScannerKind = "";
	
	// 스캐너 수신기 등록 여부
	private boolean mScannerReceiverRegistered = false;
	
	// 제품 리스트
	public ArrayList<ProductSet> m_listProductSet = new ArrayList<ProductSet>();
	
	// 스캐너 상태/데이터 수신 (msgwhat 1: 상태 변경, 2: 바코드 데이터)
	private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
		// msgwhat selects the action: a state change only refreshes the Bluetooth icon, and a
		// barcode read passes the text on. A null barcode is dropped, so ReadBarCodeData never
		// receives null.
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra("msgwhat", 0);
			if(what == MyApp.SCANNER_STATE_CHANGE) {
				intent.getIntExtra("msgarg1", 0);
				barcodeStatusImageChange();
			} else if(what == MyApp.SCANNER_BARCODE_READ) {
				String barcode = intent.getStringExtra("msgdata");
				if(barcode == null) {
					return;
				}
				ReadBarCodeData(barcode);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initActivityCommon looks up views with findViewById.
		super.onCreate(savedInstanceState);
		
		
		if(((MyApp)getApplication()).isUseNewLayOut)
		{
			setContentView(R.layout.prod_detail_udi_new);
		}
		else
		{
			setContentView(R.layout.prod_detail_udi_new);
		}

		
		
		// Sets myapp, which the preference and scanner code below reads.
		this.initActivityCommon();
		
		mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
    	mScannerKind = mSharePref.getString("scaner_kind", "none");
    	
    	// 스캐너연결
    	if(myapp.isUseScanner()) {
    		// The device name is lowercased before matching, so "XPDA" and "xpda" both take this
    		// branch; the scanner kind must then match exactly and is case-sensitive.
    		if(myapp.getDeviceName().toLowerCase().contains("xpda"))
    		{
    			if(myapp.getScannerKind().equals("XPDA"))
    			{
    				//xPDA 스캐너 초기화
    	    		MyApp.mXPDAScanner.InitObject();
    	    		// The XPDA scanner object keeps a reference to this activity and a name tag so
    	    		// that it can route scans here.
    	    		MyApp.mXPDAScanner.mProdDetailUDIAct = this;
    	    		MyApp.mXPDAScanner.mActivityName = "mProdDetailUDIAct";
    			}
    			else if(myapp.getScannerKind().equals("PM500"))
    			{
    				//pm500은 여기서 연결하지 않음
    			}
    			else
    			{
    				// Any other scanner kind on an xPDA device gets a plain connect request.
    				myapp.scannerConnect(true);
    			}
    		}
    		else if(myapp.getDeviceName().toLowerCase().contains("pm500"))
    		{
    			//pm500은 여기서 연결하지 않음
    		}
    		else if(myapp.getDeviceName().toLowerCase().contains("pm90"))
    		{
    			if(myapp.getScannerKind().equals("PM90"))
    			{
    				//pm90 스캐너 초기화
    				PM90ScannerUtill.InitObject();
    				PM90ScannerUtill.mProdDetailUDIAct = this;
    				PM90ScannerUtill.mActivityName = "mProdDetailUDIAct";
    			}
    		}
    		else
    		{
    			myapp.scannerConnect(true);
    		}
    	}
		
		
		// A false result means the mode or UDI extra was missing or invalid; the activity closes
		// without setting up the toolbar.
		if(initGetIntent() == false) {
			finish();
			return;
		}
		
		
		// 새로운 툴바
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
	
	/**
	 * Assigns myapp before initViews, because initViews reads myapp.isUseNewLayOut.
	 */
	private void initActivityCommon() {
		this.myapp = (MyApp) this.getApplication();
		this.mProgDiag = ViewUtil.getProgDialog(this);
		this.initViews();
	}
	
    /**
     * Does nothing when no scanner is in use. Otherwise the result of scannerConnect(true, "")
     * picks the connected or the disabled icon, using the "_new" drawables under the new layout.
     */
    private void barcodeStatusImageChange() {
    	if(myapp.isUseScanner()) {
    		if(myapp.scannerConnect(true, "")) {
    			if(myapp.isUseNewLayOut)
        		{
    				this.mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
        		}
    			else
    			{
    				this.mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
    			}
    		}else {
    			if(myapp.isUseNewLayOut)
        		{
    				this.mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        		}
    			else
    			{
    				this.mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
    			}
    		}
    	}
    }
	
	private void initViews() {
		
		this.mEdtProdName = (EditText) this.findViewById(R.id.txt_prodname);
    	this.mEdtProdNorm = (EditText) this.findViewById(R.id.txt_prodnorm);
    	this.mEdtUDI = (EditText) this.findViewById(R.id.txt_udi);
    	this.mEdtUDIQty = (EditText) this.findViewById(R.id.txt_udiqty);
    	this.mEdtItemName = (EditText) this.findViewById(R.id.txt_itemname);
    	this.mEdtTypeName = (EditText) this.findViewById(R.id.txt_typename);
    	this.mEdtBrandName = (EditText) this.findViewById(R.id.txt_brandname);      
    	this.mEdtPermitNo = (EditText) this.findViewById(R.id.txt_permitno);
    	this.mEdtMeaclassNo = (EditText) this.findViewById(R.id.txt_meaclassno);
    	this.mEdtGrade = (EditText) this.findViewById(R.id.txt_grade);
    	this.mEdtPackquantity = (EditText) this.findViewById(R.id.txt_packquantity);
    	this.mEdtRcpersalaryCode = (EditText) this.findViewById(R.id.txt_rcpersalarycode);
    	this.mEdtLotNo = (EditText) this.findViewById(R.id.txt_lotno);
    	this.mEdtItemSeq = (EditText) this.findViewById(R.id.txt_itemseq);
    	this.mEdtManufym = (EditText) this.findViewById(R.id.txt_manufym);
    	this.mEdtTimeLimit = (EditText) this.findViewById(R.id.txt_timelimit);
		// The status icon starts as disabled under the new layout; barcodeStatusImageChange
		// updates it later.
		this.mBluetoothStatus = (ImageView) this.findViewById(R.id.bluetooth_status);
		
		if(myapp.isUseNewLayOut)
		{
			this.mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		}

		
		if(myapp.isUseNewLayOut)
		{
			// mTopToolbar is assigned only under the new layout, and every later use of it is
			// guarded by the same flag.
			this.mTopToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		}
	}
	
	private boolean initGetIntent() {
		Intent intent = this.getIntent();
		
		if(myapp.isUseNewLayOut)
		{
			this.mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
			this.mTopToolbar.setTitleTextColor(Color.BLACK);
			this.mTopToolbar.setTitleMarginStart(50); //좌측 마진
		}
		
		//저장구분 setSaveMode A-새로운 등록, E-수정, V-조회
		this.mSaveMode = intent.getCharExtra("saveMode", ' ');
		
		switch(this.mSaveMode) {
			case 'A':
				// Mode 'A' loads nothing and only sets the title.
				setTitle(getTitle() + " - 상품 신규등록");
				
				if(myapp.isUseNewLayOut)
				{
					this.mTopToolbar.setTitle(" - 상품 신규등록");
				}
				
				break;
			// 'E' and 'V' share this branch, so both show the same read-only load.
			case 'E':
			case 'V':
				setTitle(getTitle() + " - UDI 정보");
				
				if(myapp.isUseNewLayOut)
				{
					this.mTopToolbar.setTitle(" - UDI 정보");
				}
				
				String udi = intent.getStringExtra("udi");
				if(udi == null) {
					MJToast.Show(this.getApplicationContext(), "UDI가 넘어오지 않았습니다.");
					return false;
				}
				// LoadTask reads this UDI, so it must be set before execute below.
				this.mTblProd.udi = udi;

				//상품명
				this.mEdtProdName.setText(intent.getStringExtra("pname"));
				
				//상품규격
				this.mEdtProdNorm.setText(intent.getStringExtra("pnorm"));

				// Runs asynchronously; the remaining fields are filled later in
				// LoadTask.onPostExecute.
				new LoadTask().execute();
				break;
			default :
				MJToast.Show(this.getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
				return false;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With no logged-in employee code the screen is closed.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}

		// 스캐너연결
		if(myapp.isUseScanner()) {
			if(myapp.getDeviceName().toLowerCase().contains("xpda"))
			{
				if(myapp.getScannerKind().equals("XPDA"))
				{
					//xPDA 스캐너 초기화
		    		MyApp.mXPDAScanner.InitObject();
		    		MyApp.mXPDAScanner.mProdDetailUDIAct = this;
		    		MyApp.mXPDAScanner.mActivityName = "mProdDetailAct";
				}
				else
				{
					// On an xPDA device without the XPDA scanner kind, scans arrive as broadcasts,
					// so the receiver is registered here and the flag records it for onPause.
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
					this.registerReceiver(this.mScannerReceiver, intentFilter);
					mScannerReceiverRegistered = true;
					
					barcodeStatusImageChange();
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm500"))
			{
				if(myapp.getScannerKind().equals("PM500"))
				{
					//pm500 스캐너 초기화
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mProdDetailUDIAct = this;
					PM500ScannerUtill.mActivityName = "mProdDetailAct";
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm90"))
    		{
    			if(myapp.getScannerKind().equals("PM90"))
    			{
    				//pm90 스캐너 초기화
    				PM90ScannerUtill.InitObject();
    				PM90ScannerUtill.mProdDetailUDIAct = this;
    				PM90ScannerUtill.mActivityName = "mProdDetailAct";
    			}
    		}
			else
			{
				// For devices that match none of the names, scans also arrive through the
				// broadcast receiver.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
				this.registerReceiver(this.mScannerReceiver, intentFilter);
				mScannerReceiverRegistered = true;
					
				barcodeStatusImageChange();
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The flag makes sure unregisterReceiver runs only after a matching registerReceiver;
		// Android throws for a receiver that isn't registered. Resetting it means a repeated pause
		// does not unregister twice.
		if(mScannerReceiverRegistered) {
			mScannerReceiverRegistered = false;
			this.unregisterReceiver(this.mScannerReceiver);
		}
	}

    /**
     * Click handler bound by id; tapping the Bluetooth icon re-checks the connection and redraws
     * the icon.
     */
    public void mOnClick(View v) {
    	switch (v.getId()) {
	    	case R.id.bluetooth_status:
	    		if(myapp.isUseScanner()) {
	    			barcodeStatusImageChange();
	    		}
	    		break;  		
    	}
    }
	
	/**
	 * 스캐너 처리.
	 * @param barcode
	 */
	public void ReadBarCodeData(String barcode) {
    }
	
	// SQL 문자열 리터럴에 넣을 값의 따옴표/백슬래시 이스케이프
	private static String escapeSql(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Joins product_m to udi_stock on product code and sums c_qty over all stock rows for
			// this UDI, giving the current quantity shown in the UDI quantity field.
			String query = "SELECT m.itemname, m.typename, m.brandname, m.permitno, m.meaclassno, m.grade, m.packquantity, m.rcpersalarycode, us.udi, SUM(us.c_qty) AS stock_current, us.lotno, us.itemseq, us.manufym, us.timelimit FROM product_m AS m INNER JOIN udi_stock AS us ON m.code = us.pcode WHERE us.udi = '"+escapeSql(mTblProd.udi)+"'";
			if(mTBLUDI.loadData(query)) {
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog is dismissed before the result check, so it also closes when loading
			// fails.
			if(mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			if(!result) {
				// A failed load closes the screen instead of leaving it half filled.
				finish();
				return;
			}
			
			mEdtUDI.setText(mTBLUDI.udi);
			// The summed quantity goes through the app's quantity format instead of being shown
			// raw.
			mEdtUDIQty.setText(myapp.getQntFormat(mTBLUDI.udiqty.doubleValue()));
			mEdtItemName.setText(mTBLUDI.itemname);
			mEdtTypeName.setText(mTBLUDI.typename);
			mEdtBrandName.setText(mTBLUDI.brandname);
			mEdtPermitNo.setText(mTBLUDI.permitno);
			mEdtMeaclassNo.setText(mTBLUDI.meaclassno);
			mEdtGrade.setText(mTBLUDI.grade);
			mEdtPackquantity.setText(mTBLUDI.packquantity);
			mEdtRcpersalaryCode.setText(mTBLUDI.rcpersalarycode);
			mEdtLotNo.setText(mTBLUDI.lotno);
			mEdtItemSeq.setText(mTBLUDI.itemseq);
			mEdtManufym.setText(mTBLUDI.manufym);
			mEdtTimeLimit.setText(mTBLUDI.timelimit);
		}
	}
}
