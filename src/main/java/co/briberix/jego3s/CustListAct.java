/*
 * Shows a paged list of customers loaded from a server through SQL, and opens a detail screen to
 * add or edit them. queryList builds the query from the search text, the find-type selector and
 * the radio group, using mLimitStart and mItemCount as the page window. It runs the query on
 * QuerySvTask, whose onPostExecute appends rows to mArrList (the list the adapter draws), advances
 * the offset and re-enables scroll paging. A fresh search must call iniTotAmt before queryList,
 * while scrolling to the bottom loads the next page without it. Barcodes arrive through a receiver
 * registered in onResume and released in onPause, or through scanner helpers that hold this
 * activity and call ReadBarCodeData.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.CustListAdt;
import co.briberix.jego3s.adt.CustListItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustListAct extends Jego3SAppCompatActivity {

    private RadioGroup mRadioGroup;
    private Spinner mSpinFindType;
    private EditText mSpinFindType_new;
    private EditText mEdtFind;

    private CheckBox mChkCustNameView;

    /**
     * Index in mArrList of the row last opened for editing, or -1 when none. Each query result
     * resets it to -1, and an edit result arriving while it is -1 is rejected with a toast.
     */
    private int mListCurPos = -1;

    private ImageView mImgbluetoothStatus;

    /**
     * The two request codes tell onActivityResult which screen answered, so their values must stay
     * distinct.
     */
    private final int ACT_CUST_ADD = 0; // startActivityForResult() 의 requestCode
    private final int ACT_CUST_EDIT = 1; // 상세화면뷰에 보내는 requestCode
    /**
     * False from a query's onPreExecute until its onPostExecute, which keeps scroll paging from
     * starting a second query for the same page. It stays true if searchEndFlag was already set.
     */
    private boolean mOnScrollFlag;

    /**
     * Set by onScroll when the last row is visible; read when scrolling stops to decide whether to
     * fetch the next page.
     */
    private boolean isLoading = false;
    /**
     * Once set, onPreExecute neither shows the progress dialog nor clears mOnScrollFlag. iniTotAmt
     * clears it again.
     */
    private boolean searchEndFlag = false; 	//마지막 게시물 비교를 위해.
    private boolean searchEnable = true;		//스크롤 중에는 버튼 처리를 막기 위해.


    /**
     * Offset of the next page in the SQL LIMIT clause. Example: after the first result it is 100,
     * so the next query ends with "LIMIT 100 , 100".
     */
    private int mLimitStart = 0;
    private int mItemCount = 100;

    private Toolbar mTopToolbar;
    private TextView mTitle;
    private SharedPreferences mSharePref;


    /**
     * The adapter wraps this same list, so every add or clear must be followed by
     * notifyDataSetChanged to show on screen.
     */
    private ArrayList<CustListItem> mArrList;
    private CustListAdt mListAdapt;
    private ProgressDialog mProgDiag;
    private ImageView mBluetoothStatus;
    private MyApp myapp;

    private Boolean mUseCustBarcode;
    private ListView mLstvMain;

    private String mScannerKind = "";

    /**
     * Tracks whether mScannerReceiver is registered, because onResume registers it only on some
     * device branches and onPause may only unregister a registered receiver.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout flag also decides which find-type control is live: the EditText-based dialog
        // picker (new layout) or the Spinner (old layout).
        boolean mIsUseNewLayOut = ((MyApp)getApplication()).isUseNewLayOut;
        // 새로운 레이아웃사용.
        if(mIsUseNewLayOut) {
            setContentView(R.layout.cust_list_new);
        } else {
            setContentView(R.layout.cust_list);
        }

        // Must run before the lines below, because it assigns myapp and mSharePref, which they
        // read.
        initActivityCommon(savedInstanceState);


        // 스캐너 거래처찾기 사용
        mUseCustBarcode = mSharePref.getBoolean( "scaner_custfind", false );
        // 스캐너 종류 설정
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        //텍스트 상태바 블루템스 활성화 유무.
        mImgbluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status); // 아이콘

        // With scanner customer search on, this tries to connect now and shows the connected or
        // disabled icon.
        if ( mUseCustBarcode && myapp.isUseScanner() ) {

            if (myapp.scannerConnect(true, "")) {
                mImgbluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                mImgbluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
            }

        }

        // Queries only on a fresh start; after recreation the rows come back from the saved
        // "ArrList" and the offset from "LimitStart".
        if ( savedInstanceState == null ) {
            queryList();
        }

        //검색 풋드
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind){
            @Override
            public boolean onDrawableClick() {
                iniTotAmt();
                queryList();
                return true;
            }
        });

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);//툴바
    }


    /**
     * Resets paging for a new search: empties the list, clears the end flag and rewinds the offset
     * to 0. Without it queryList would append results at the old offset to the old rows.
     */
    private void iniTotAmt() {
    mArrList.clear();
    searchEndFlag = false;
    mLimitStart = 0;
}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if ( savedInstanceState == null )
            return;

        // Only position and offset are read here; initViews reads the row list from the same
        // bundle during onCreate.
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        mLimitStart = savedInstanceState.getInt("LimitStart", mLimitStart);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // These keys must match those read in initViews and onRestoreInstanceState.
        outState.putParcelableArrayList("ArrList", mArrList);
        outState.putInt("ListCurPos", mListCurPos);
        outState.putInt("LimitStart", mLimitStart);

        super.onSaveInstanceState(outState);
    }

    //블루텍스연결 이상태시.
    private void barcodeStausImageChange() {
        // Each call tries scannerConnect(true, "") again and shows the result, using the "_new"
        // icons for the new layout. Nothing changes when scanner customer search is off.
        if ( mUseCustBarcode && myapp.isUseScanner() ) {
            if (myapp.scannerConnect(true, "")) {
                if(myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                } else{
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                }
            }else{
                if(myapp.isUseNewLayOut) {
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                } else{
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                }
            }
        }

    }

    private void initActivityCommon(Bundle savedInstanceState) {
        // Assigned first because initViews reads myapp.isUseNewLayOut.
        myapp = (MyApp)getApplication();        //상태정보.
        setTitle(this.getTitle() + " - 거래처 조회");     //액션바 타이틀마다 추가

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  //샤래속성 가져오기.

        mProgDiag = ViewUtil.getProgDialog(this); //로딩창.
        initViews( savedInstanceState );

    }

    private void initViews(Bundle savedInstanceState) {
        mOnScrollFlag = true;
        mRadioGroup = (RadioGroup)findViewById( R.id.radio_group1 ); //법인,개인,무관.
        mSpinFindType = (Spinner)findViewById( R.id.spin_find_type ); //조회항목
        //새버전 콤보박스형태 조회항목.
        if(myapp.isUseNewLayOut) {
            mSpinFindType_new = (EditText)findViewById( R.id.spin_find_type_new); //조회항목  new
            // Shows the find type last chosen, from the saved index
            // "select_check_customer_position" (default 0).
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust), mSharePref.getInt("select_check_customer_position", 0));
            // Opens a single-choice dialog preselected with the current find type. Picking an item
            // writes its text into the field and saves its index for the next start.
            mSpinFindType_new.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(CustListAct.this, R.style.Theme_Holo_Dialog_Alert);
                dialog.setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.find_type_cust), ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust)),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lv = ((AlertDialog) dialog).getListView();
                                        Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                        mSpinFindType_new.setText(checkedItem.toString());
                                        // 마지막 선택 항목 저장
                                        SharedPreferences.Editor editor = mSharePref.edit();
                                        editor.putInt("select_check_customer_position", lv.getCheckedItemPosition());
                                        // commit() writes synchronously, so the index is stored
                                        // before the dialog closes.
                                        editor.commit();

                                        dialog.dismiss();
                                    }
                                }
                        );
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            } });
        }
        mEdtFind = (EditText)findViewById( R.id.txt_find ); //검섹어
        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status); //아이콘
        //새버전 아이콘 => 블루텍스연결 안된 상태로 표시함.
        if(myapp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }

        // On recreation this reuses the saved rows, so the screen shows them without querying
        // again.
        if ( savedInstanceState != null && savedInstanceState.containsKey( "ArrList" ) )
            mArrList = savedInstanceState.getParcelableArrayList( "ArrList" );   // 회전시에 저장한것 다시 setting
        else
            mArrList = new ArrayList<CustListItem>();

        if(myapp.isUseNewLayOut) {
            mListAdapt = new CustListAdt( this, R.layout.cust_list_row_new, mArrList );
        } else{
            mListAdapt = new CustListAdt( this, R.layout.cust_list_row, mArrList );
        }
        mLstvMain = (ListView)findViewById( R.id.list_main );
        mLstvMain.setAdapter( mListAdapt );
        mLstvMain.setOnItemClickListener( mItemClickListener );
        // The scroll listener drives paging by calling queryList when the end of the list is
        // reached.
        mLstvMain.setOnScrollListener(onScroll);

        mChkCustNameView = (CheckBox)findViewById( R.id.chk_cust_name_view ); //회사명 / 상호.
        // Toggles which name the adapter shows per row; notifyDataSetChanged redraws the visible
        // rows.
        mChkCustNameView.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListAdapt.setCustNameView( isChecked );
                mListAdapt.notifyDataSetChanged();
            }
        });

        if(myapp.isUseNewLayOut) {
            //툴바 - 로고 이미지, 타이틀, 텍스트컬러
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 거래처 조회");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not return, so the scanner setup below still runs during this resume.
        if ( myapp.getEmpCode() == null || TextUtils.isEmpty( myapp.getEmpCode() ) ) {
            finish();
        }

        // 스캐너 종류 설정
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // The scanner path is chosen by device name. An "xpda" device with kind XPDA, or a
        // "pm500"/"pm90" device with the matching kind, uses a helper that holds this activity
        // through static fields. Other "xpda" kinds and all other devices use the broadcast
        // receiver. A "pm500" or "pm90" device with another kind gets no scanner hookup.
        if ( myapp.isUseScanner() )
        {
            try
            {
                // The device name is set when no device ID is known yet, before it is tested
                // below.
                if ( TextUtils.isEmpty(myapp.getDeviceID()) ) {
                    myapp.setDeviceName();
                }

                if ( myapp.getDeviceName().toLowerCase().contains("xpda") )
                {
                    if ( myapp.getScannerKind().equals("XPDA") ) {
                        // 스캔 디코드 설정
                        MyApp.mXPDAScanner.InitObject();
                        // The helper keeps this activity and screen name so it can route decoded
                        // barcodes to ReadBarCodeData.
                        XPDAScannerProcess.mCustListAct = this;
                        XPDAScannerProcess.mActivityName = "mCustListAct";
                    }else {
                        IntentFilter f = new IntentFilter();
                        f.addAction("kr.co.mijinsoft.jego1.scanner");
                        // Registered on each resume and released in onPause, so resume and pause
                        // stay paired.
                        registerReceiver(mScannerReceiver, f);
                        mReceiverRegistered = true;
                        barcodeStausImageChange(); // 연결상태 아이콘 세팅
                    }
                }
                else if ( myapp.getDeviceName().toLowerCase().contains("pm500") )
                {
                    if ( myapp.getScannerKind().equals("PM500") ) {
                        // 스캔 디코드 설정
                        PM500ScannerUtill.InitObject();
                        PM500ScannerUtill.mCustListAct = this;
                        PM500ScannerUtill.mActivityName = "mCustListAct";
                    }
                }
                else if ( myapp.getDeviceName().toLowerCase().contains("pm90") )
                {
                    if ( myapp.getScannerKind().equals("PM90") ) {
                        // 스캔 디코드 설정
                        PM90ScannerUtill.InitObject();
                        PM90ScannerUtill.mCustListAct = this;
                        PM90ScannerUtill.mActivityName = "mCustListAct";
                    }
                }else{
                    IntentFilter f = new IntentFilter();
                    f.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, f);
                    mReceiverRegistered = true;
                    barcodeStausImageChange(); // 연결상태 아이콘 세팅
                }
            }
            catch ( Exception E ) {}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( mReceiverRegistered ) {
            unregisterReceiver(mScannerReceiver);
            mReceiverRegistered = false;
        }
    }

    // 대이터 처리 스레드의 리시버
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // "msgwhat" selects the event. A state change refreshes the icon; a barcode is used
            // only while the search field has focus.
            switch ( intent.getIntExtra("msgwhat", 0) )
            {
                case MyApp.SCANNER_STATE_CHANGE:	// 블루셀 연결 및 끊김
                    intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;

                case MyApp.SCANNER_BARCODE_READ:	// 바코드 인식
                {
                    if ( !mEdtFind.isFocused()==true ) {
                        return;
                    }

                    String barcode = intent.getStringExtra("msgdata");
                    ReadBarCodeData(barcode);
                    break;
                }
                default: break;
            }
        }
    };

    //전달받은 대이터 처리 함수.
    public void ReadBarCodeData(String barcode) {
        // Scans are ignored unless the search field is focused and the barcode is non-null.
        if ( !mEdtFind.isFocused()==true ) {
            return;
        }

        if ( barcode == null ) {
            return;
        }

        // With scanner customer search on, the find type is forced to index 2 (business number per
        // the list below) and a new search runs. Example: scanning while find type 0 is shown
        // switches to 2, so the query filters on a.code1 = '<barcode>'.
        if ( mUseCustBarcode ){
            if(myapp.isUseNewLayOut) {
                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust), 2); // 사업자등록번호
            } else{
                if ( mSpinFindType.getSelectedItemPosition() != 2 )
                    mSpinFindType.setSelection( 2 ); // 사업자등록번호
            }
            // 거래처 검색
            mEdtFind.setText(barcode);
            iniTotAmt();
            queryList();
        }

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // A cancelled detail screen changes nothing, so data is only read for successful results.
        if ( resultCode == RESULT_CANCELED )
            return;

        switch ( requestCode ) {
            // A newly added customer is appended to the end of the loaded rows and scrolled into
            // view, not placed in code order. Paging offsets are not adjusted for it.
            case ACT_CUST_ADD:
                Bundle bundle = data.getExtras();
                TblCust	curTblCust = bundle.getParcelable("tblcust");

                CustListItem _item = new CustListItem( curTblCust.code, curTblCust.code1, curTblCust.compname, curTblCust.compalias,
                        curTblCust.ceoname, getTelNumber(curTblCust.telno, curTblCust.mobile), myapp.getChargeName(curTblCust.charge) );
                mArrList.add(_item);
                mListAdapt.notifyDataSetChanged();

                mLstvMain.setSelection(mArrList.size()-1);   //등록된 거래처가 최하단을 가기위해
                break;

            case ACT_CUST_EDIT: //edit 요청시 사면서 다시 돌아온다. 확인하고 disp 시켜줌
                // An edit result needs the row position stored by the item click. A query
                // finishing in between resets it to -1.
                if ( mListCurPos == -1 ) {
                    MJToast.Show(this.getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                    return;
                }

                Bundle bundleEdit = data.getExtras();
                TblCust tblCust = bundleEdit.getParcelable("tblcust");
                // The row is updated in place: only alias, CEO name, phone and charge name are
                // refreshed from the returned TblCust.
                CustListItem curItem = mArrList.get(mListCurPos);
                curItem.custAlias = tblCust.compalias;
                curItem.ceoName = tblCust.ceoname;
                // Phone text follows the same "cust_find_tel_type" preference as the query
                // results.
                curItem.tel = getTelNumber(tblCust.telno, tblCust.mobile);	//거래처조회항목 설정값 적용.
                String empCode = tblCust.charge;
                curItem.charge = myapp.getChargeName(empCode);
                mListAdapt.notifyDataSetChanged();
                break;
        }
    }



    public void mOnClick( View v ) {
        // Clicks are dropped while the list is flinging, since onScrollStateChanged clears
        // searchEnable then.
        if ( !searchEnable )
            return;

        switch ( v.getId() ) {
            // 상단 버튼1 클릭 : 신규 등록
            case R.id.btn_new:
                //전용버전이 아닌경우 경우 신규등록 불가.
                if (myapp.isLiteVer()) {
                    ViewUtil.msgBox(CustListAct.this, "조회용 버전은 거래처 신규등록을 할 수 없습니다.");
                    return;
                }
                if ( !myapp.newAuthz.GetValue( "CustomersManageUC", 1) ) {
                    ViewUtil.msgBox(CustListAct.this, "거래처 추가/수정 권한이 없습니다.");
                    return;
                }

                startActOnCustDetail( null, 'A' );
                break;

            // Changing the business-type filter restarts the search from the first page.
            case R.id.radio_item1: //법인
            case R.id.radio_item2: //개인
            case R.id.radio_item3: //무관
                // 라디오 버튼이 눌릴시 , 거래처 재검색
                iniTotAmt();
                queryList();

                break;

            case R.id.title_right_text:
                // Calls scannerConnect(false) and then refreshes the icon, which makes another
                // connect attempt.
                if ( mUseCustBarcode && myapp.isUseScanner() ) {
                    myapp.scannerConnect(false);
                    barcodeStausImageChange();
                }
                break;

        }

    }

    /**
     * Builds the SQL in steps: the select, then office/share and visibility rules, then the charge
     * restriction, the business-type filter, the text filter, and finally ordering and the page
     * window. Example, first page with no text and radio_item1 checked: "... where a.hidden = 0
     * and (a.ocode=X or a.custshare=1) and (a.biztype = 0 or a.biztype = 2) order by a.code LIMIT
     * 0 , 100".
     */
    private void queryList() {
        String qry = "";

        if(myapp.isUseNewLayOut) {
            // Only the group search (find type 5) with text joins custgroup, and it excludes group
            // code 1, so alias b.name exists only in that query.
            if (mEdtFind.getText().length() > 0 && ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust)) == 5 ) {
                qry = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno  from customers AS a INNER JOIN custgroup b ON b.code = a.gcode AND b.code != 1 ";
            } else {
                qry = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno  from customers AS a";
            }
        } else{
            if (mEdtFind.getText().length() > 0 && mSpinFindType.getSelectedItemPosition() == 5 ) {
                qry = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno  from customers AS a INNER JOIN custgroup b ON b.code = a.gcode AND b.code != 1 ";
            } else {
                qry = "select a.code, a.code1, a.comp_name, a.comp_alias, a.ceo_name, a.charge_code, a.telno, a.hpno  from customers AS a";
            }
        }

        qry += " where a.hidden = 0 and (a.ocode="+ myapp.getOfcCodeStr() +" or a.custshare=1)";

        // Without the "(GV)OtherCustCharge" permission, only customers charged to the current
        // employee are listed.
        if ( !myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0) ) {
            qry += " and a.charge_code='"+ myapp.getEmpCode() +"'";
        }

        // With no button checked the id matches no case, so no biztype filter is added.
        switch (mRadioGroup.getCheckedRadioButtonId() ) {
            case R.id.radio_item1: //법인
                qry += " and (a.biztype = 0 or a.biztype = 2)";
                break;
            case R.id.radio_item2: //개인
                qry += " and (a.biztype = 1 or a.biztype = 2)";
                break;
            case R.id.radio_item3: //법인,개인 모두 조회
                qry += " and (a.biztype = 2)";
                break;
        }

        // 검색 텍스트에 조건이 맞는 필터링을 추가 한다.
        if ( mEdtFind.getText().length() > 0 ) {
            // The text is escaped with addSlashes before being placed inside quoted SQL literals.
            String strFind = WebUtil.addSlashes( mEdtFind.getText().toString() );

            qry += " and";

            Integer findType = 0;

            if(myapp.isUseNewLayOut) {
                findType = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindType_new, getResources().getStringArray(R.array.find_type_cust));  //조회항목 new 버전.
            } else{
                findType = mSpinFindType.getSelectedItemPosition();     //조회항목
            }

            //0 = 거래처 상호
            //1 = 재무제표조회
            //2 = 사업자번호
            //3 = 대표자명
            //4 = 전화번호
            //5 = 거래처그룹
            //6 = 거래처명
            switch ( findType ) {
                case 0: // 거래처 상호
                    qry +=  " a.comp_alias like '%"+ strFind +"%'";
                    break;

                case 1: // 재무제표조회
                    // Numeric text is compared unquoted and anything else quoted. Example: "123"
                    // gives a.code1 = 123, while "12-3" fails the pattern and gives a.code1 =
                    // '12-3'.
                    if ( strFind.matches("-?\\d+(\\.\\d+)?") ) {
                        qry +=  " a.code1 = "+ strFind;
                    } else {
                        qry +=  " a.code1 = '"+ strFind +"'";
                    }
                    break;

                case 2: // 사업자번호
                    qry +=  " a.code1 = '"+ strFind +"'";
                    break;

                case 3: // 대표자명
                    qry +=  " a.ceo_name like '%"+ strFind +"%'";
                    break;

                case 4: // 전화번호
                    // Only a leading wildcard is used, so this matches numbers ending in the text.
                    // Example: "1234" matches "02-555-1234".
                    qry +=  " a.telno like '%"+ strFind +"'";
                    break;

                case 5: // 거래처그룹
                    qry +=  " b.name LIKE '%"+ strFind +"%'";
                    break;

                case 6: // 거래처명
                    qry +=  " a.comp_name like '%"+ strFind +"%'";
                    break;

            }
        }



        // Ordering by code keeps rows in the same order from page to page, so consecutive LIMIT
        // offsets do not overlap.
        qry += " order by a.code";
        qry += " LIMIT "+ mLimitStart + " , " + mItemCount;
        // Job id "0" selects the customer-result branch in onPostExecute.
        new QuerySvTask().execute( "0", qry);
    }

    private void startActOnCustDetail( String ccode, char saveMode ) {
        // Edit mode needs a customer code, while add mode is called with null.
        if ( ccode == null && saveMode == 'E') {
            return;
        }

        Intent newActivity = new Intent(getApplicationContext(), CustDetailAct.class);
        newActivity.putExtra("saveMode", saveMode);

        int requestCode = 0;

        switch ( saveMode ) {
            case 'A':
                // In add mode the checked business type is passed as "part"; with no button
                // checked it falls to the default, 0.
                switch ( mRadioGroup.getCheckedRadioButtonId() ) {
                    case R.id.radio_item1:
                    default:
                        newActivity.putExtra("part", 0); // 법인
                        break;

                    case R.id.radio_item2:
                        newActivity.putExtra("part", 1); // 개인
                        break;

                    case R.id.radio_item3:
                        newActivity.putExtra("part", 2); // 무관
                        break;
                }

                requestCode = ACT_CUST_ADD;
                break;

            case 'E':
                newActivity.putExtra("ccode", ccode);	//거래처코드 넣어서 전달.
                requestCode = ACT_CUST_EDIT;
                break;

            default:
                return;
        }

        // The result comes back to onActivityResult under ACT_CUST_ADD or ACT_CUST_EDIT.
        startActivityForResult( newActivity, requestCode);  //결과 가지고옴.
    }


    // 화면 엑티비티 아이템 클릭 이벤트 시 실행
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick( AdapterView<?> parent, View v, int position, long id ) {
            // Stored before launching, so the ACT_CUST_EDIT result knows which row to update.
            mListCurPos = position;
            startActOnCustDetail(mArrList.get( position ).custCode, 'E');
        }
    };

    //거래처 연락처 값 설정.
    private String getTelNumber(String telNo, String hpNo) {
        String rel;
        if(telNo.equals("") == true && hpNo.equals("") == true) {
            rel = "";
        }   else{
            String setValue =  mSharePref.getString("cust_find_tel_type", "1");

            if ( setValue.equals("1") ) {
                return telNo;
            }   else if ( setValue.equals("2") ) {
                return hpNo;
            }   else {
                if(telNo.equals("") == true) {
                    return hpNo;
                }   else if(hpNo.equals("") == true) {
                    return telNo;
                }   else {
                    if ( setValue.equals("3") ) {
                        return telNo;
                    }   else {
                        return hpNo;
                    }
                }
            }
        }

        return rel;
    }

    /**
     * params[0] is the job id and params[1] the SQL. The server call runs in the background, and
     * the list is changed on the UI thread in onPostExecute.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray>
    {
        private int jobID;

        @Override
        protected void onPreExecute() {
            // Once the end of the data has been seen, later page requests run without the dialog
            // and without blocking scroll paging.
            if(searchEndFlag == false ) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray jsArr = null;
            jobID = Integer.parseInt(params[0]);
            jsArr = WebUtil.getJSArraySQL(params[1]);
            return jsArr;
        }

        @Override
        protected void onPostExecute(JSONArray jsArr){
            switch (jobID) {
                case 0: // 거래처 쿼리 결과
                {
                    mListCurPos = -1;

                    // A null result with no rows loaded means nothing matched. A null result, or
                    // an offset past the loaded row count, marks the end. Example: a first page of
                    // 40 rows moves the offset to 100, so the next page sees 100 > 40 and reports
                    // the last page. After break, the notify and offset advance below still run.
                    if ( jsArr == null && mArrList.size() == 0 ) {
                        MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
                        break;
                    } else if(jsArr == null || mLimitStart > mArrList.size() ) {	// 더 가져올 자료가 없음.
                        MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                        searchEndFlag = true;
                        break;
                    }

                    // A bad row shows a toast and is skipped; the other rows of the page are still
                    // added.
                    for ( int idx = 0; idx< jsArr.length(); idx++ ) {
                        try {
                            JSONObject row = jsArr.getJSONObject(idx);

                            String strTel = getTelNumber(row.getString("telno"), row.getString("hpno"));

                            String chargeName = myapp.getChargeName(row.getString("charge_code"));

                            //cCode, code1, cName, alias, ceoName, tel, charge
                            CustListItem item = new CustListItem(row.getString("code"), row.getString("code1"), row.getString("comp_name"), row.getString("comp_alias"),
                                    row.getString("ceo_name"), strTel, chargeName);
                            mArrList.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage() );
                        }
                    }
                }
                break;

                default:
                    break;
            }
            mListAdapt.notifyDataSetChanged();

            // The offset advances by the full page size whether or not the page was full, which
            // the end check above relies on.
            mLimitStart = mLimitStart + mItemCount;
            mOnScrollFlag = true;
            // The dialog may not be showing when the end flag skipped it in onPreExecute.
            if ( mProgDiag != null && mProgDiag.isShowing() ) {
                mProgDiag.dismiss();
            }
        }
    }

    /**
     * Paging trigger: onScroll flags when the last row is visible, and when scrolling comes to
     * rest there with no query running, the next page is requested.
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            isLoading = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);

        }

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState ) {
            //1. 스크롤이 끝에 위치함
            //2. 스크롤의 터치 이벤트가 멈춤
            if(isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            }   else if (scrollState == SCROLL_STATE_FLING) {
                searchEnable = false;
            }   else{
                searchEnable = true;
            }
        }

        //DB호출 하는 부분
        private void setRequestData() {
            queryList();
        }
    };
}
