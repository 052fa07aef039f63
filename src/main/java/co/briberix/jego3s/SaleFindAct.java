/*
 * Lets the user search one customer's earlier sale lines within a date range and pick one, which
 * is sent back to the calling activity as a product record for a return or disposal. onCreate
 * reads the customer code, name and a slip id from the intent, builds the views, connects
 * whichever scanner the device uses, and runs a first query. The search icon, the keyboard action,
 * the find button, a scanned barcode and a sort choice all lead to queryList, which builds one SQL
 * string and runs QuerySvTask to refill mArrList and its adapter. Tapping a row copies that row
 * into mTblProd, and QueryDetailTask loads more product data in the background; on success the
 * record is returned with setResult and the activity finishes. The chosen find type and,
 * optionally, the sort clause are kept in shared preferences between runs.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleFindAdt;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleFindAct extends Jego3SAppCompatActivity {
	private SaleFindAdt mListAdapt;
	/**
	 * Backing list shared with mListAdapt. QuerySvTask clears and refills it, and resultAct reads
	 * rows from it by ListView position, so the two must stay in step.
	 */
	private ArrayList<SaleFindAdt.SaleFindItem> mArrList;  //ArrayList형의 변수 선언
	private ListView mLstvMain;	
	private Button mBtnDate1, mBtnDate2;
	private ImageView mBluetoothStatus;
	/**
	 * mSpinFindPType_new stands in for the find-type spinner and is set only when the new layout
	 * is used. mSpinFindType is set only in the old layout, so each code path reads just one of
	 * them.
	 */
	private EditText mEdtFind,mSpinFindPType_new;

	private SharedPreferences mSharePref;
	/**
	 * mMidx is the slip id to leave out of the results; queryList adds the condition m.midx <>
	 * mMidx.
	 */
	private String mCustCode, mCustName, mMidx;
	private TextView mCust;
    /**
     * The date button that the picker's result is written into; callDatePicker sets it just before
     * showing the dialog.
     */
    private Button mBtnClickedDate;
	private ProgressDialog mProgDiag;
	private Spinner mSpinFindType;
	private EditText mEdtBowlBcode, mEdtBowlQty;
	private TableRow mTrBowlQty;
	/**
	 * ORDER BY clause appended to the query. getSortCodeString, setListSort or the saved
	 * preference set it, and queryList reads it.
	 */
	private String  mSortString;
	/**
	 * Sort dialog built by sortClick; the sort buttons in mOnClick dismiss it after applying their
	 * order.
	 */
	private Dialog mDialog;
	private boolean mUseBowlFlag;
    private Toolbar mTopToolbar;
    private MyApp myapp;
    /**
     * Single record that is reused for every selection: resultAct(position) fills it,
     * QueryDetailTask loads into it, and it is returned as the "tblprod" extra.
     */
    private TblProd mTblProd = new TblProd();
    /**
     * Storehouse code used for the detail load; it is replaced by the chosen row's scode before
     * QueryDetailTask runs.
     */
    private int mStHouse = 1;
    /**
     * With OPTION_MENU_GROUP_ID at 0, the six sort item ids below work out to 1 through 6.
     * SORT_ITEM_ID is also 1 but sits in group 0, so only the group check in onOptionsItemSelected
     * keeps the submenu from being taken as a date-ascending sort.
     */
    private final int OPTION_MENU_GROUP_ID = 0;
	private final int SORT_ITEM_ID = 1;

	private final int SORT_GROUP_ID = 1;
	private final int SORT_DATE_ASC_ITEM_ID = OPTION_MENU_GROUP_ID + 1;
	private final int SORT_DATE_DESC_ITEM_ID = OPTION_MENU_GROUP_ID + 2;
	private final int SORT_DNUM_ASC_ITEM_ID = OPTION_MENU_GROUP_ID +3 ;
	private final int SORT_DNUM_DESC_ITEM_ID = OPTION_MENU_GROUP_ID +4 ;
	private final int SORT_NAME_ASC_ITEM_ID = OPTION_MENU_GROUP_ID + 5;
	private final int SORT_NAME_DESC_ITEM_ID = OPTION_MENU_GROUP_ID + 6;
    private String  mScannerKind = "";
    /**
     * Tracks whether onResume registered mScannerReceiver, so onPause unregisters only then;
     * Android throws IllegalArgumentException when asked to unregister a receiver that is not
     * registered.
     */
    private boolean mReceiverRegistered = false;

    // 스캐너 메시지 수신 (1: 연결 상태 변경, 2: 바코드 데이터)
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msgwhat" extra decides the message kind: a scanner connection change or a
            // barcode read.
            int what = intent.getIntExtra("msgwhat", 0);
            if (what == MyApp.SCANNER_STATE_CHANGE) {
                intent.getIntExtra("msgarg1", 0);
                // The icon is refreshed by asking myapp for the current connection state rather
                // than by using the broadcast's argument.
                barcodeStatusImageChange();
            } else if (what == MyApp.SCANNER_BARCODE_READ) {
                // A scanned barcode is ignored unless the search field has focus, so a scan made
                // while a dialog holds focus starts no query.
                if (!mEdtFind.isFocused()) return;
                String barcode = intent.getStringExtra("msgdata");
                if (barcode == null) return;
                ReadBarCodeData(barcode);
            }
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isUseNewLayOut flag picks the layout; many later steps branch on the same flag
		// because the two layouts hold different views.
		if(((MyApp)getApplication()).isUseNewLayOut )
			setContentView(R.layout.sale_find_new); //레이아웃 XML파일(res폴더에 선언한 xml)
		else
			setContentView(R.layout.sale_find); //레이아웃 XML파일(res폴더에 선언한 xml)
		// The customer extras are read before initActivityCommon, because initViews shows
		// mCustName in the customer text view.
		Intent it = getIntent();

		mCustCode = it.getStringExtra("ccode");
		mCustName = it.getStringExtra("cname");
		mMidx = it.getStringExtra("midx");

		initActivityCommon();

		// An optional "input_str" extra prefills the search text, so the first queryList below is
		// already filtered by it.
		String finput = it.getStringExtra("input_str");

		if (!TextUtils.isEmpty(finput)) {
			mEdtFind.setText(finput);
		}
        mScannerKind  = mSharePref.getString("scaner_kind", "none");
        // On XPDA, PM500 or PM90 devices whose scanner kind matches, this activity is stored in
        // that utility's static fields, so the utility can call ReadBarCodeData directly. On an
        // XPDA device with another scanner kind, or on any other device, myapp.scannerConnect is
        // used instead, and reads arrive through mScannerReceiver. A PM500 or PM90 device with a
        // different scanner kind gets neither path.
        if ( myapp.isUseScanner() ) {
            if ( myapp.getDeviceName().toLowerCase().contains("xpda") ) {
                if ( myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mSaleFindAct  = this;
					XPDAScannerProcess.mActivityName = "mSaleFindAct";
                } else {
                    myapp.scannerConnect(true);
                }
            } else if ( myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if ( myapp.getScannerKind().equals("PM500")) {
					PM500ScannerUtill.InitObject();
					PM500ScannerUtill.mSaleFindAct = this;
					PM500ScannerUtill.mActivityName = "mSaleFindAct";

				}
			} else if ( myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if ( myapp.getScannerKind().equals("PM90")) {
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mSaleFindAct = this;
					PM90ScannerUtill.mActivityName = "mSaleFindAct";

				}
			} else {
                myapp.scannerConnect(true);
            }
        }

		// Sets the default date-ascending order before the first query; queryList still replaces
		// it with the saved clause when "save_orderby_state" is on.
		getSortCodeString("");
	    queryList();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the drawable on the right side of the search field runs the query, the same as
        // the find button.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                queryList();
                return true;
            }
        });
	}

	/**
	 * Must run after setContentView, since it looks up the toolbar. mSharePref is set before
	 * initViews because initViews reads the saved find-type index from it.
	 */
	private void initActivityCommon(){
        myapp = ((MyApp) getApplication());
		setTitle(getTitle() + " - 반품/폐기 상품 조회");
        if(myapp.isUseNewLayOut ) {
            mTopToolbar =  findViewById(R.id.toolbar);
            Drawable drawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(drawable);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(0xFF000000);
            mTopToolbar.setTitleMarginStart(50);
			mTopToolbar.setTitle(" - 반품/폐기 상품 조회");
        }
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}
	/**
	 * Shows the connected or disabled icon, using scannerConnect(true, "") as the connection test,
	 * with the _new drawables in the new layout. Nothing changes when no scanner is in use.
	 */
	private void barcodeStatusImageChange(){
		if ( myapp.isUseScanner() ) {
			if (myapp.scannerConnect(true,"")) {
				if(myapp.isUseNewLayOut)
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
				else
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
			} else {
				if(myapp.isUseNewLayOut)
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
				else
					mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
		}
        if ( myapp.isUseScanner() ) {
            if (myapp.scannerConnect(true,"")) {
                if(myapp.isUseNewLayOut)
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            } else {
                if(myapp.isUseNewLayOut)
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                else
                    mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
			}
        }
	}
	private void initViews() {
		mCust        = (TextView)findViewById(R.id.Text_CustName);
		mCust.setText(mCustName);
		mBtnDate1    = (Button) findViewById(R.id.btn_date1);
		mBtnDate2    = (Button) findViewById(R.id.btn_date2);
		// The default search range runs from 15 days before today up to today, with both dates
		// kept as the buttons' text.
		mBtnDate1.setText(DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -15));
		mBtnDate2.setText(DateTimeUtil.getToDay());
        // An intent "find_type" of -1 (the extra is absent) or 5 falls back to the saved index;
        // any other value picks that index directly, so find_type 3 opens with entry 3 of
        // find_type_prod selected.
        if(myapp.isUseNewLayOut ) {
            mSpinFindPType_new = (EditText) findViewById(R.id.spin_find_type_new);
            int find_type = getIntent().getIntExtra("find_type", -1);
            if (find_type == -1) {
                int iSaveIndex = mSharePref.getInt("salefind_saletype_index", 0);
                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), iSaveIndex);
            } else {
                if (find_type == 5) {
                    int iSaveIndex = mSharePref.getInt("salefind_saletype_index", 0);
                    ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), iSaveIndex);
                } else {
                    ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), find_type);
                }
            }
            // In the new layout the find type is picked from a single-choice dialog. The picked
            // label is written back into the field, its index in find_type_prod is saved, and the
            // keyboard type is updated.
            mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleFindAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_prod, ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ListView lw = ((AlertDialog) dialog).getListView();
                                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                    mSpinFindPType_new.setText(checkedItem.toString());
                                    SharedPreferences.Editor editor = mSharePref.edit();
                                    // The saved index is found again by label text, so it depends
                                    // on the label matching an entry in find_type_prod exactly;
                                    // indexOf returns -1 when it does not.
                                    editor.putInt("salefind_saletype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(checkedItem.toString()));
                                    editor.commit();
                                    UpdateFindProductKeyboardState();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        }
        else {
            mSpinFindType = (Spinner) findViewById(R.id.spin_find_type);
            int find_type = getIntent().getIntExtra("find_type", -1);
            if (find_type == -1) {
                int iSaveIndex = mSharePref.getInt("salefind_saletype_index", 0);
                mSpinFindType.setSelection(iSaveIndex);
            } else {
                if (find_type == 5) {
                    int iSaveIndex = mSharePref.getInt("salefind_saletype_index", 0);
                    mSpinFindType.setSelection(iSaveIndex);
                } else {
                    mSpinFindType.setSelection(find_type);
                }
            }
            // In the old layout the spinner listener saves the selected position under the same
            // preference key that the new layout uses.
            mSpinFindType.setOnItemSelectedListener(findTypeSelectedListener);
        }
        mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
        if(myapp.isUseNewLayOut )
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
		mEdtFind = (EditText) findViewById(R.id.txt_find);

		// A positive actionId comes from an IME action such as Search or Done. A hardware Enter
		// key reports 0 and starts no query. Returning false lets the default handling go on.
		mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId > 0)
					queryList();
				return false;
			}
		});
		
		mLstvMain =  (ListView) findViewById(R.id.list_main);

		//ArrayList 초기화
		mArrList = new ArrayList<SaleFindAdt.SaleFindItem>();
		if(myapp.isUseNewLayOut )
			mListAdapt = new SaleFindAdt(this, R.layout.sale_find_row_new, mArrList, myapp);
		else
			mListAdapt = new SaleFindAdt(this, R.layout.sale_find_row, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt); 
		mLstvMain.setOnItemClickListener(mItemClickListener);
		
		mUseBowlFlag = myapp.getBowlMgtFlag();
	}
    /**
     * The activity finishes when no employee code is set, but the scanner setup below still runs
     * in this call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())){
            this.finish();
        }
	   // Each time the activity comes to the foreground, the vendor scanner hook is set again or
	   // the scanner broadcast receiver is registered. The receiver is then unregistered in
	   // onPause.
	   if(myapp.isUseScanner()){
		   if ( myapp.getDeviceName().toLowerCase().contains("xpda") ) {
			   if ( myapp.getScannerKind().equals("XPDA")) {
				   MyApp.mXPDAScanner.InitObject();
				   XPDAScannerProcess.mSaleFindAct  = this;
				   XPDAScannerProcess.mActivityName = "mSaleFindAct";
			   } else {
				   IntentFilter intentFilter	= new IntentFilter();
				   intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
				   registerReceiver(mScannerReceiver, intentFilter);
				   mReceiverRegistered = true;
				   barcodeStatusImageChange();
			   }
		   }  else if ( myapp.getDeviceName().toLowerCase().contains("pm500")) {
			   if ( myapp.getScannerKind().equals("PM500")) {
				   PM500ScannerUtill.InitObject();
				   PM500ScannerUtill.mSaleFindAct = this;
				   PM500ScannerUtill.mActivityName = "mSaleFindAct";

			   }
		   } else if ( myapp.getDeviceName().toLowerCase().contains("pm90")) {
			   if ( myapp.getScannerKind().equals("PM90")) {
				   PM90ScannerUtill.InitObject();
				   PM90ScannerUtill.mSaleFindAct = this;
				   PM90ScannerUtill.mActivityName = "mSaleFindAct";

			   }
		   } else {
			   IntentFilter intentFilter = new IntentFilter();
			   intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
			   registerReceiver(mScannerReceiver, intentFilter);
			   mReceiverRegistered = true;
			   barcodeStatusImageChange();
		   }

	   }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if ( myapp.isUseScanner() ) {
            if ( mReceiverRegistered ) {
                unregisterReceiver(mScannerReceiver);
                mReceiverRegistered = false;
            }
        }
    }
    /**
     * Called by the scanner utilities and by the broadcast receiver. It switches the find type to
     * barcode (index 4) and runs the query on the scanned text. The new layout checks the saved
     * index and leaves "all" (index 0) alone. The old layout keeps positions 0 and 4, since "all"
     * also matches the barcode columns. So a saved index of 1 is shown as barcode before the query
     * runs.
     */
    public void ReadBarCodeData(String barcode) {
        if(myapp.isUseNewLayOut ) {
            if (mSharePref.getInt("salefind_saletype_index", 0) != 0) {
                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
            }
        } else {
            if (mSpinFindType.getSelectedItemPosition() == 4 || mSpinFindType.getSelectedItemPosition() == 0) {

            }
            else
                mSpinFindType.setSelection(4);
        }
        mEdtFind.setText(barcode);
        queryList();
    }

    /**
     * Dispatches clicks by view id. The bluetooth icon refreshes the status image and then calls
     * scannerConnect(false).
     */
    public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_date1     : callDatePicker(mBtnDate1); break;
		case R.id.btn_date2     : callDatePicker(mBtnDate2); break;
		case R.id.btn_find      : queryList(); break;
		case R.id.bluetooth_status : if(myapp.isUseScanner()) { barcodeStatusImageChange(); myapp.scannerConnect(false); }; break;
			case R.id.btn_sort:
				sortClick();
				break;
			// The literal arguments resolve through setListSort's constants: 1 and 2 sort by deal
			// date, 3 and 4 by deal number, and 5 and 6 by product name, with odd values ascending
			// and even values descending.
			case R.id.btn_code_asc:
				setListSort(1);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case R.id.btn_code_desc:
				setListSort(2);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case R.id.btn_norm_desc:
				setListSort(5);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case R.id.btn_norm_asc:
				setListSort(6);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case R.id.btn_name_desc:
				setListSort(3);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case R.id.btn_name_asc:
				setListSort(4);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
		}
	}

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The selected position is stored as the saved find-type index, so the next start and
			// ReadBarCodeData in the new layout read it back.
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putInt("salefind_saletype_index", arg2);
	         // 커밋을 하지 않으면 값이 저장되지 않음 꼭 해주어야함
			editor.commit();
			UpdateFindProductKeyboardState();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};

	/**
	 * Copies the tapped row into mTblProd and takes its storehouse as mStHouse. A line whose
	 * returned quantity already covers its sold quantity is refused; for example, qty 10 with
	 * ret_qty 10 shows a toast and loads nothing.
	 */
	private void resultAct(int position){
		mTblProd.code        = mArrList.get(position).prodCode;
		mTblProd.name        = mArrList.get(position).prodName;
		mTblProd.norm        = mArrList.get(position).prodNorm;
		mTblProd.sale_scode  = mArrList.get(position).scode;
		mTblProd.sale_qty    = mArrList.get(position).qnt;
		mTblProd.sale_rqty   = mArrList.get(position).rqnt;
		mTblProd.sale_bqty   = mArrList.get(position).boxqty;
		mTblProd.sale_pqty   = mArrList.get(position).pceqty;
		mTblProd.sale_supamt = mArrList.get(position).sup_amt;
		mTblProd.sale_vat    = mArrList.get(position).vat;
		mTblProd.sale_dc     = mArrList.get(position).dc;
		mTblProd.sale_taxtype= mArrList.get(position).tax_type;
		mTblProd.sale_price  = mArrList.get(position).price;
		mTblProd.sale_tot    = mArrList.get(position).total;
		mTblProd.sale_midx   = mArrList.get(position).midx;
		mTblProd.sale_seq    = mArrList.get(position).seq;
        mTblProd.udi         = mArrList.get(position).udi;
        mTblProd.udiqty         = mArrList.get(position).udiqty;
		mTblProd.remarks     = mArrList.get(position).remarks;
		mStHouse             = mTblProd.sale_scode;
		if ( mTblProd.sale_qty <= mTblProd.sale_rqty ) {
			MJToast.Show(getApplicationContext(), "모든 수량이 반품된 거래자료를 선택했습니다."); return;
		}
		new QueryDetailTask().execute();
	}
	
	/**
	 * Returns the filled record as a single selection, with barcode type 0, and closes the
	 * activity.
	 */
	private void resultAct(){
		Intent it = new Intent();
		it.putExtra("multi_selected", false);
		it.putExtra("tblprod", mTblProd);
		it.putExtra("barcodetype", 0);
		setResult(RESULT_OK, it);
		finish();	
	}	
	/**
	 * Loads more product data into mTblProd off the UI thread, using the office code, the row's
	 * storehouse and the bowl flag. The record is returned only when loadData reports success;
	 * otherwise a toast is shown and the activity stays open.
	 */
	private class QueryDetailTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			if ( mProgDiag != null && mProgDiag.isShowing() == false ) mProgDiag.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return  mTblProd.loadData(false, myapp.getOfcCode(), mStHouse, mUseBowlFlag);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if ( result == false ) { // false일경우
				MJToast.Show(getApplicationContext(), "추가 정보 쿼리실패");
			} else {
				 resultAct();
			}
			if ( mProgDiag != null && mProgDiag.isShowing() ) mProgDiag.dismiss();
		}
	}	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			resultAct(position);
	    }
	};
	
	/**
	 * params[0] is a job id and params[1] is the SQL text. Only job 0 fills the list; for any
	 * other id the task only closes the progress dialog.
	 */
	private class QuerySvTask extends AsyncTask<String, Void, JSONArray>
	{
		private int jobID;
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);

			return WebUtil.getJSArraySQL(params[1]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (jobID == 0) {
				JSONObject jsonObject;
				// The list is cleared before filling, so old results disappear even when the query
				// returns nothing.
				mArrList.clear();
				// A null result is treated as an empty search and shows the "no results" toast.
				if(result == null) {
					MJToast.Show(getApplicationContext(),"검색 결과가 한건도 없습니다.");
				} else {
					for(int i=0; i< result.length(); i++){
						// Each row is parsed on its own: a row missing a field throws
						// JSONException, is skipped with a toast, and the loop goes on, so several
						// bad rows show several toasts.
						try {
							jsonObject = result.getJSONObject(i);
							// SaleFindItem is an inner class of the adapter, so it is created
							// through the mListAdapt instance. The argument order must match its
							// constructor, and each key must be a column alias from queryList's
							// SELECT.
							SaleFindAdt.SaleFindItem recData = mListAdapt.new SaleFindItem(
									// 상품코드,
									jsonObject.getString("pcode"),
									// 상품코드1,
									jsonObject.getString("pcode1"),
									// 상품코드2,
									jsonObject.getString("pcode2"),
									// 낱개 바코드,
									jsonObject.getString("pce_bcode1"),
									// 상품명,
									jsonObject.getString("pname"),
									// 상품규격,
									jsonObject.getString("pnorm"),
									// 판매 날자,
									jsonObject.getString("dealdate"),
									// 창고명,
									jsonObject.getString("sname"),
									// 창고코드,
									jsonObject.getInt("scode"),
									// 거래번호,
									jsonObject.getString("dealnum"),
									// 입력수량,
									jsonObject.getDouble("qty"),
									// 기존반품 수량(반품시),
									jsonObject.getDouble("ret_qty"),
									// 박스 수량,
									jsonObject.getDouble("box_qty"),
									// 낱개 수량,
									jsonObject.getDouble("pce_qty"),
									// 금액
									jsonObject.getDouble("sup_amt"),
									// vat
									jsonObject.getDouble("vat"),
									// dc
									jsonObject.getDouble("dc"),
									// tax
									jsonObject.getInt("tax_type"),
									// 단가
									jsonObject.getDouble("price"),
									// Amt
									jsonObject.getDouble("tot_amt"),
									// midx
									jsonObject.getString("midx"),
									// Seq
									jsonObject.getString("seq"),
									// udi
									jsonObject.getString("udi"),
									// udiqty
									jsonObject.getDouble("udiqty"),
									// remarks
									jsonObject.getString("ProdRemarks"));
							mArrList.add(recData);
						} catch (JSONException e) {
							e.printStackTrace();
							MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
						}
					}
				}
				mListAdapt.notifyDataSetChanged();
			}
			if ( mProgDiag != null && mProgDiag.isShowing() ) mProgDiag.dismiss();
		}
	}
	private void queryList() {
		String sdate = mBtnDate1.getText().toString();
		String edate = mBtnDate2.getText().toString();
        //udi코드 쪼개기
        if(myapp.addonMdeq & (mEdtFind.getText().length() > 16) ) {
             try {
                 UdiUtill.ReadUdi(mEdtFind.getText().toString());
             }  catch (JSONException e) {
                 e.printStackTrace();
             }
         }
		// The search is refused when the day difference between the end date and the start date is
		// over 366, so a range one day longer than that shows a message and runs no query.
		if ( DateTimeUtil.DateDiffDays(edate, sdate) > 366 ) {
			ViewUtil.msgBox(this, "기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}
		// ret_qty sums the qty of the sale_d rows whose origin_midx and origin_seq point back at
		// this line, and multiplies the total by -1. Lines with stored quantities of -3 and -7
		// therefore give 10, and a line with no matches gives 0 through ifnull.
		String query = "" 
		+"SELECT  m.dealdate, m.dealnum, d.scode, d.charge_code, d.pcode, d.pname, d.pnorm, d.box_qty, d.pce_qty, "
        + " d.qty, d.qty AS input_qty, ifnull(SUM(d2.qty) * -1,0) AS ret_qty, d.price, d.sup_amt, d.vat, d.dc, d.tot_amt, "
		+ " d.tax_type, d.remarks, d.midx, d.seq, p.code1 AS pcode1, p.code2 AS pcode2, p.pce_bcode1, p.packqty, "
		+ " p.unit, pd.buyprice, e.name AS charge_name, s.name AS sname, g.const_name, d.midx, d.seq ";
        String tmpUDI = "";
        // The UDI value is added only when the addon is on, the field is not empty,
        // UdiUtill.m_result is not "", and the find type is barcode (index 4). In every other
        // case, empty placeholders keep the udi and udiqty keys present, because QuerySvTask reads
        // both for every row.
        if(myapp.addonMdeq && mEdtFind.getText().length() > 0  && UdiUtill.m_result != ""
                && ((myapp.isUseNewLayOut?ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)):
                mSpinFindType.getSelectedItemPosition()) == 4) ){
            tmpUDI = UdiUtill.m_result;
            query += ", '"+WebUtil.addSlashes(tmpUDI)+"' AS udi, IFNULL(us.c_qty, 0) AS udiqty";
        }
        else
            query += ", '' AS udi, 0 AS udiqty";
        // The ProdRemarks alias is the key QuerySvTask reads for the remarks field.
        query += ", p.remarks As ProdRemarks";
		query += " FROM sale_m as m ";
		query += " INNER JOIN sale_d as d ON m.midx = d.midx ";
		query += " INNER JOIN product_m as p ON d.pcode=p.code ";
		query += " INNER JOIN product_d as pd ON p.code=pd.pcode AND pd.ocode=m.ocode ";
		query += " INNER JOIN employees as e ON d.charge_code=e.code ";
		query += " INNER JOIN storehouses as s ON d.scode=s.code ";
		query += " INNER JOIN constrt as g ON d.gcode=g.code ";
		// A LEFT JOIN, so sale lines with no linked return rows still appear, with ret_qty falling
		// back to 0.
		query += " LEFT JOIN sale_d as d2 ON d.midx = d2.origin_midx ";
        query += " AND d.seq = d2.origin_seq ";
        if(myapp.addonMdeq)
            query += " LEFT JOIN (SELECT pcode, SUM(c_qty) AS c_qty FROM udi_stock GROUP BY pcode) AS us ON p.code = us.pcode";
		query += " WHERE";
		// The dates are the button texts in yyyy-MM-dd form, as written by the date picker
		// listener or by DateTimeUtil at start.
		query += " m.dealdate BETWEEN '" + sdate + "' and '" + edate + "'";
		query += " AND m.ccode = '" + WebUtil.addSlashes(mCustCode) + "'";
		query += " AND m.ocode = " + myapp.getOfcCode();
        // Only lines with a positive quantity and slip_type 0 are listed, and the slip named by
        // mMidx is left out.
        query += " AND d.qty > 0 ";
		query += " AND d.slip_type = 0 ";
		query += " AND m.midx <> '"+WebUtil.addSlashes(mMidx)+"'";

		if( mEdtFind.getText().length() > 0 ) {
			String args = WebUtil.addSlashes(mEdtFind.getText().toString());
			// When MjHelper.isJaUm accepts the input, MjHelper.SqlJaUm builds the name and spec
			// conditions in place of a LIKE pattern.
			boolean isJaUm = MjHelper.isJaUm(args);

			query += " and";

			Integer nType = 0;
			// The find-type index comes from the same source as in the UDI check: the field text
			// in the new layout, or the spinner position in the old one.
			switch(myapp.isUseNewLayOut?ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)):
                    mSpinFindType.getSelectedItemPosition()){
			case 0: // 전체
                // The OR group is wrapped in parentheses so that it joins the earlier AND
                // conditions as a single term.
                query += " (";
				if ( isJaUm ) query += " " + MjHelper.SqlJaUm( args , "d.pname");
				else query += " d.pname like '%" + args + "%'";
				query += " OR ";
				if ( isJaUm ) query += " " + MjHelper.SqlJaUm( args , "d.pnorm");
				else query += " d.pnorm like '%" + args + "%'";
				query += " OR ";
				query += " p.code1 like '%"+args+"%'";
				query += " OR ";
                // The "scaner_prodfind_like" preference chooses between substring LIKE matching
                // and exact equality across the six piece and box barcode columns.
                if ( mSharePref.getBoolean("scaner_prodfind_like", false) ) {
                    query += " (p.pce_bcode1 LIKE '%"+args+"%'";
                    query += " or p.pce_bcode2 LIKE '%"+args+"%'";
                    query += " or p.pce_bcode3 LIKE '%"+args+"%'";
                    query += " or p.box_bcode1 LIKE '%"+args+"%'";
                    query += " or p.box_bcode2 LIKE '%"+args+"%'";
                    query += " or p.box_bcode3 LIKE '%"+args+"%')";
                } else {
                    query += " (p.pce_bcode1 = '"+args+"'";
                    query += " or p.pce_bcode2 = '"+args+"'";
                    query += " or p.pce_bcode3 = '"+args+"'";
                    query += " or p.box_bcode1 = '"+args+"'";
                    query += " or p.box_bcode2 = '"+args+"'";
                    query += " or p.box_bcode3 = '"+args+"')";
                }
				query += " OR ";
				query += " p.code2 like '%"+args+"%'";
				query += ")";
				break;
			case 1: // 상품명
				if ( isJaUm ) query += " " + MjHelper.SqlJaUm( args , "d.pname");
				else query += " d.pname like '%" + args + "%'";
				break;
			case 2: // 규격
				if ( isJaUm ) query += " " + MjHelper.SqlJaUm( args , "d.pnorm");
				else query += " d.pnorm like '%" + args + "%'";
				break;
			case 3: // 상품코드
				// 초성 검색이 들어오면.
				if ( isJaUm ) MJToast.Show(getApplicationContext(), "[상품코드] 검색조건은 초성검색을 지원하지 않습니다.");
				query += " p.code1 = '"+args+"'";
				break;
            case 4: // 바코드
                // 초성 검색이 들어오면.
                if ( isJaUm ) MJToast.Show(getApplicationContext(), "[바코드] 검색조건은 초성검색을 지원하지 않습니다.");
                if ( mSharePref.getBoolean("scaner_prodfind_like", false) ) {
                    query += " (p.pce_bcode1 LIKE '%"+args+"%'";
                    query += " or p.pce_bcode2 LIKE '%"+args+"%'";
                    query += " or p.pce_bcode3 LIKE '%"+args+"%'";
                    query += " or p.box_bcode1 LIKE '%"+args+"%'";
                    query += " or p.box_bcode2 LIKE '%"+args+"%'";
                    query += " or p.box_bcode3 LIKE '%"+args+"%')";
                } else {
                    query += " (p.pce_bcode1 = '"+args+"'";
                    query += " or p.pce_bcode2 = '"+args+"'";
                    query += " or p.pce_bcode3 = '"+args+"'";
                    query += " or p.box_bcode1 = '"+args+"'";
                    query += " or p.box_bcode2 = '"+args+"'";
                    query += " or p.box_bcode3 = '"+args+"')";
                }
                break;
            case 5:
                // 초성 검색이 들어오면.
                if ( isJaUm ) MJToast.Show(getApplicationContext(), "[관리코드] 검색조건은 초성검색을 지원하지 않습니다.");
                query += " p.code2 like '%"+args+"%'";
                break;
			case 8: // 거래번호
				query += " m.dealnum LIKE '%"+args+"%'";
				break;
			}
		}
		// Grouping by every non-aggregated column of the sale line collapses the return-row join
		// back to one result per sale line, while ret_qty sums over its group.
		query += " GROUP BY m.dealdate, m.dealnum, d.scode, d.charge_code, d.pcode, d.pname, d.pnorm, d.box_qty, d.pce_qty, d.qty, d.price, d.sup_amt, d.vat, d.dc, d.tot_amt, d.tax_type, ";
		query += " d.remarks, d.midx, d.seq, d.data_created, d.data_creator, d.data_updated, d.data_updater, ";
		query += " p.code1, p.code2, p.pce_bcode1, p.packqty, p.unit, pd.buyprice, e.name, s.name, g.const_name ";
		// When saving the sort order is on, the saved clause replaces mSortString, falling back to
		// "" when nothing has been saved.
		if ( mSharePref.getBoolean("save_orderby_state", false) ) {
			mSortString = mSharePref.getString("save_orderby_string_salefind", "");
		}
		query += mSortString;
		// The row limit comes from the "prod_find_limit" preference, which defaults to 20.
		query += " limit " + mSharePref.getString("prod_find_limit", "20");

		new QuerySvTask().execute("0", query);
	}
	
	// 날자 선택하기
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added; month index 0 becomes "01", giving the
			// fixed yyyy-MM-dd layout that callDatePicker parses back.
			String date_msg = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(date_msg);
        }
    };
    /**
     * Reads the button text by fixed positions, so it needs the form yyyy-MM-dd; for example,
     * characters 5 to 7 hold the month, and 1 is subtracted from it for DatePickerDialog. The
     * button is remembered before the dialog is shown so that the listener knows where to write.
     */
    private void callDatePicker(Button mBtnDate) {
    	String  fday  = mBtnDate.getText().toString();
    	int nYear  = Integer.parseInt(fday.substring(0, 4));
    	int nMonth = Integer.parseInt(fday.substring(5, 7)) - 1;
    	int nDay   = Integer.parseInt(fday.substring(8,10));
    	mBtnClickedDate     = mBtnDate;
		Dialog fDialog = new DatePickerDialog(this, mDateSetListener, nYear, nMonth, nDay);
    	fDialog.show();
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The sort submenu is in group 0 and its six entries are in group 1; onOptionsItemSelected
		// relies on that split.
		SubMenu subMenu1  = menu.addSubMenu(OPTION_MENU_GROUP_ID, SORT_ITEM_ID, Menu.NONE, "정렬");
		subMenu1.setIcon(R.drawable.btn_sort);
		subMenu1.add(SORT_GROUP_ID, SORT_DATE_ASC_ITEM_ID,  Menu.NONE, "거래일자 (오름차순)");
		subMenu1.add(SORT_GROUP_ID, SORT_DATE_DESC_ITEM_ID, Menu.NONE, "거래일자 (내림차순)");
		subMenu1.add(SORT_GROUP_ID, SORT_DNUM_ASC_ITEM_ID,  Menu.NONE, "거래번호 (오름차순)");
		subMenu1.add(SORT_GROUP_ID, SORT_DNUM_DESC_ITEM_ID, Menu.NONE, "거래번호 (내림차순)");
		subMenu1.add(SORT_GROUP_ID, SORT_NAME_ASC_ITEM_ID,  Menu.NONE, "상품명 (오름차순)");
		subMenu1.add(SORT_GROUP_ID, SORT_NAME_DESC_ITEM_ID, Menu.NONE, "상품명 (내림차순)");
		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only group 1 items change the sort; every item is still passed on to the superclass.
		if(item.getGroupId() == SORT_GROUP_ID) {
			setListSort(item.getItemId());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unknown ids return without saving or querying again. Each order ends with d.midx and d.seq,
	 * so rows with equal keys keep a fixed order. When saving is on, the clause is stored, a
	 * backup is requested, and the list is queried again.
	 */
	private void setListSort(int pItemId){
		switch (pItemId) {
			case SORT_DATE_ASC_ITEM_ID:  mSortString = " order by m.dealdate, d.midx, d.seq "; break;
			case SORT_DATE_DESC_ITEM_ID: mSortString = " order by m.dealdate desc, d.midx, d.seq "; break;
			case SORT_DNUM_ASC_ITEM_ID:  mSortString = " order by m.dealnum, d.midx, d.seq "; break;
			case SORT_DNUM_DESC_ITEM_ID: mSortString = " order by m.dealnum desc, d.midx, d.seq "; break;
			case SORT_NAME_ASC_ITEM_ID:  mSortString = " order by d.pname, m.dealdate, d.midx, d.seq "; break;
			case SORT_NAME_DESC_ITEM_ID: mSortString = " order by d.pname desc,  m.dealdate, d.midx, d.seq "; break;
			default : return;
		}
		if ( mSharePref.getBoolean("save_orderby_state", false) ) {
			SharedPreferences.Editor editor = mSharePref.edit();
	         editor.putString("save_orderby_string_salefind", mSortString);
	         // 커밋을 하지 않으면 값이 저장되지 않음 꼭 해주어야함
	         editor.commit();
	         MyApp.requestBackup(getApplicationContext());
		}
		queryList();
	}
    /**
     * Only "ASC", "DESC" or an empty string set the default date-ascending clause; any other input
     * leaves mSortString unchanged.
     */
    private void getSortCodeString(String inputSortCode){
    	if(inputSortCode.equals("ASC")||inputSortCode.equals("DESC")||inputSortCode.equals("")){
    		String codeType = mSharePref.getString("pcode_disp_type", "code1");
    		mSortString = " ORDER BY m.dealdate, d.midx, d.seq ";
    	}
    }
	/**
	 * Inflates the sort button layout into a dialog. Those buttons are handled in mOnClick, which
	 * closes the dialog through mDialog.
	 */
	private void sortClick(){
		View  view;
		LayoutInflater i = getLayoutInflater();
		view = i.inflate(R.layout.inflate_prod_find_menu, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("정렬");
		builder.setView(view);
		builder.setNegativeButton("취소",null);
		mDialog = builder.create();
		mDialog.show();
	}
    /**
     * Switches the search keyboard to numeric when the shown find-type label is "상품코드", and to
     * text for any other label. It compares the label text, so it depends on the string array's
     * wording.
     */
    private void UpdateFindProductKeyboardState() {
        if(myapp.isUseNewLayOut ) {
            if (mSpinFindPType_new.getText().toString().equals("상품코드")) {
                mEdtFind.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                mEdtFind.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            if (mSpinFindType.getSelectedItem().toString().equals("상품코드")) {
                mEdtFind.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                mEdtFind.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
