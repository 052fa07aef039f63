/*
 * Android screen for entering and editing a head-office order, a sale order when the intent's
 * "bizmode" is 1 and a purchase order otherwise, kept in a remote database through WebUtil SQL
 * calls. Startup runs as a chain: onCreate reads the mode and any existing order passed in.
 * TaskServerDate then fetches the server date, SetSupRecvInfoTask resolves both customer records,
 * and LoadTask loads the order header and lines when an order number is known. Lines are picked in
 * ProdFindAct and saved in OrdEditOfcProdAct, and their results come back through onActivityResult
 * into mArrList and the total label. Header fields (remarks, state, delivery date) are written at
 * once by SqlExecTask once mOrdNo is positive, and a state of 2 or more locks editing.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.OrdEditAdt;
import co.briberix.jego3s.adt.OrdEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdEditOfcAct extends Jego3SAppCompatActivity {
	/**
	 * Counterparty customer record for the order. It is filled from intent extras in resultOrdList
	 * or by SetSupRecvInfoTask through loadData, and it is passed to the product activities as
	 * "tblcust".
	 */
	TblCust mTblCust;

    // 전역변수
	private MyApp myapp;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;
	/**
	 * Code and name of the head-office customer, found by getBuyCustomerName; the name is shown in
	 * mTxtSup.
	 */
	private String mBuyCustomerCode;
	private String mBuyCustomerName;
	/**
	 * Set to 1 in SetSupRecvInfoTask before any query that uses it, and sent to the product
	 * activity as "ocode".
	 */
	private int mBuyOfficeCode;
	/**
	 * Chooses the table pair, the title suffix and which permission key ("SaleOrderSaveUC_BUY" or
	 * "SaleOrderSaveUC_SALE") each check reads.
	 */
	private int mBizMode = 1; // 0:구매, 1:판매
	private boolean mIsShowStock = false;	
    /**
     * Header and detail table names, chosen once in initGetIntent and pasted into every SQL string
     * below.
     */
    private String m_Table_d, m_Table_m;
	/**
	 * Position in mSelectedProds during a multi-product add chain; -1 means no chain is running.
	 */
	private int mMultiIndex = -1;
	private Parcelable[] mSelectedProds;

	// mainView
    private ArrayList<OrdEditMainItem> mArrList;
	private OrdEditAdt mListAdapt;	
	private Spinner mSpinFindPType;
	private EditText mEdtPName;
	private View mLayoutFindProd, mLayoutListHead, mLayoutTot, mLayoutBtns;
	private ListView mLstvMain;
	private TextView mTitle, mTxtDate, mTxtBigo, mTxtRecv, mTxtSup;
	private TextView mTxtEditing, mTxtSaleTot,mTxtDelDate;
	/**
	 * mListCurPos is the row last targeted by the context menu or an edit, and -1 means none.
	 * mOrdNo is the header's midx, and 0 means no header exists on the server yet.
	 */
	private int mListCurPos = -1, mOrdNo = 0;
	private Button mBtnState_0,  mBtnState_1, mBtnState_2, mBtnState_3, mBtnState_4;

	/**
	 * True until LoadTask finds an existing order. It hides the first menu item when false and
	 * decides whether a product search needs add or edit permission.
	 */
	private boolean mNewData;

	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private final int DLG_PRINT = 0, DLG_NEWORD = 1, DLG_DEL_ITEM = 2;
	private final int DLG_SEND_EMAIL = 3;

	/**
	 * Request codes that route results in onActivityResult.
	 */
	private final int ACT_PROD_ADD = 0, ACT_PROD_EDIT = 1;
	private final int ACT_FIND_CUST = 2, ACT_FIND_PROD = 3, ACT_FIND_ORD = 4;
	private final int ACT_DATA_INPUT = 5;

	// Bluetooth
	private final int REQUEST_ENABLE_BT = 6;
	
	//XPDA PM90공통
	private String mScannerKind = "";
	
	/**
	 * Orders rows by the joined product name and spec with a locale-aware Collator, so text sorts
	 * by the language rules rather than raw char codes; used by the name-sort menu item.
	 */
	private static final Comparator<OrdEditMainItem> myComparator_pname = new Comparator<OrdEditMainItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(OrdEditMainItem arg0, OrdEditMainItem arg1) {
			return collator.compare(arg0.getJoinPNameNorm(), arg1.getJoinPNameNorm());
		}
	};

	/**
	 * The lite-version check runs before setContentView so that mode never builds the screen.
	 * initActivityCommon must run before initGetIntent, because resultOrdList writes into views
	 * and later steps read mSharePref.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // 조회용 버전은 사용 금지
        if (((MyApp)getApplication()).isLiteVer()) {
        	MJToast.Show(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.");
        	finish();
        	return;
        }
		
		setContentView(R.layout.ord_edit_ofc_main);

		initActivityCommon(savedInstanceState);
		if (!initGetIntent(savedInstanceState)) {
			finish();
			return;
		}
		
		mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * Runs after onCreate. Because initGetIntent set mNewData to true and skipped resultOrdList,
	 * these restored values win. The row list itself was already taken from the same bundle in
	 * initViews, since the adapter needs it at creation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState == null) return;
		
		mTblCust = savedInstanceState.getParcelable("TblCust");
		mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
		mOrdNo = savedInstanceState.getInt("OrdNo");
		mNewData = savedInstanceState.getBoolean("NewData");
	}

	/**
	 * Saving the rows lets initViews rebuild the adapter without a server reload after a
	 * configuration change.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("ArrList", mArrList);
		outState.putParcelable("TblCust", mTblCust);
		outState.putInt("ListCurPos", mListCurPos);
		outState.putInt("OrdNo", mOrdNo);
		outState.putBoolean("NewData", mNewData);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts the scanner helper only when the device name and the configured scanner kind agree.
	 * The activity closes if no employee code is set, because later queries filter by it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//스캐너 종류읽기
		mScannerKind = mSharePref.getString("scaner_kind", "none");
	   
		//스캐너 초기화
		if(myapp.isUseScanner()) {
			if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if(myapp.getScannerKind().equals("XPDA")) {
					MyApp.mXPDAScanner.InitObject();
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
		}
		
		// A null check comes first because TextUtils.isEmpty alone would also accept null; either
		// case ends the screen.
		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Sets up the application object, preferences and the shared progress dialog that every
	 * AsyncTask below shows and dismisses.
	 */
	private void initActivityCommon(Bundle savedInstanceState) {
		myapp = (MyApp)getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
        mTxtDate = (TextView)findViewById(R.id.txt_date);
		mTxtDate.setOnClickListener(dateClick);

        mTxtBigo = (TextView)findViewById(R.id.txt_bigo);

		mSpinFindPType = (Spinner)findViewById(R.id.spin_find_type);
		// Restores the product search type last chosen; findTypeSelectedListener stores each new
		// choice under the same key.
		int savedType = mSharePref.getInt("ordedit_prodtype_index", 0);
		mSpinFindPType.setSelection(savedType);
		mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);

		mLayoutFindProd = findViewById(R.id.layout_find_prod);

		mEdtPName = (EditText)findViewById(R.id.txt_prod_name);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		mLayoutListHead = findViewById(R.id.layout_listhead);

        // Reuses the list saved in onSaveInstanceState when present, so rows survive rotation
        // without a reload.
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
        	mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<OrdEditMainItem>();
        }
    	mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row, mArrList, myapp);
    	mLstvMain = (ListView)findViewById(R.id.list_main);
    	mLstvMain.setAdapter(mListAdapt);
    	mLstvMain.setOnItemClickListener(mItemClickListener);
    	registerForContextMenu(mLstvMain);
    	
    	mLayoutTot = findViewById(R.id.layout_tot);
    	mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);

    	mLayoutBtns = findViewById(R.id.layout_btns);
    	
    	//인수,거래처 정보--------------------------
    	//납기예정일
    	mTxtDelDate = (TextView) findViewById(R.id.txt_deldate);
    	mTxtDelDate.setOnClickListener(deldateClick);
    	
    	//본사,거래처
    	mTxtSup = (TextView) findViewById(R.id.label_sup_text);
    	mTxtRecv = (TextView) findViewById(R.id.label_recv_text);
    		
    	//주문상태
    	mBtnState_0 = (Button)findViewById(R.id.btn_state_0);
    	mBtnState_1 = (Button)findViewById(R.id.btn_state_1);
    	mBtnState_2 = (Button)findViewById(R.id.btn_state_2);
    	mBtnState_3 = (Button)findViewById(R.id.btn_state_3);
    	mBtnState_4 = (Button)findViewById(R.id.btn_state_4);
    	//---------------------------------------
	}

	/**
	 * Persists the spinner position on every selection so the next visit starts with the same
	 * search type.
	 */
	private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences.Editor editor = mSharePref.edit();
			editor.putInt("ordedit_prodtype_index", position);
			editor.commit();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// Init Function from onCreate
	private boolean initGetIntent(Bundle savedInstanceState) {
		Intent intent = getIntent();

		mBizMode = intent.getIntExtra("bizmode", 1);
		mNewData = true;
		// An "ordno" extra above 0 marks an edit of an existing order; otherwise the title says
		// new entry.
		if (mBizMode == 1) {
			if (intent.getIntExtra("ordno", 0) > 0) {
				setTitle(getTitle() + " - 본사 수주 수정");
			} else {
				setTitle(getTitle() + " - 본사 수주 등록");
			}
			m_Table_m = "sale_ord_m";
			m_Table_d = "sale_ord_d";
		} else {
			if (intent.getIntExtra("ordno", 0) > 0) {
				setTitle(getTitle() + " - 본사 발주 수정");
			} else {
				setTitle(getTitle() + " - 본사 발주 등록");
			}
			m_Table_m = "buy_ord_m";
			m_Table_d = "buy_ord_d";
		}
		

		// On recreation the saved state is restored later, so the intent is not re-read over it.
		if (savedInstanceState == null) {
			if (!resultOrdList(intent)) return false;
		}
		
		new TaskServerDate().execute();
		
		return true;
	}

	/**
	 * Applies order extras from the caller or from OrdOfcListAct. An "ordno" of 0 means a new
	 * order and changes nothing. Otherwise order date, delivery date, customer name and code are
	 * required, and any missing one shows a toast and returns false. "ceoname" is optional.
	 */
	private boolean resultOrdList(Intent data) {
		if (data.getIntExtra("ordno", 0) == 0) {
			return true;
		}
		
		// mOrdNo is set before the checks, so a rejected set of extras still leaves the new number
		// in place.
		mOrdNo = data.getIntExtra("ordno", 0);
		
		String ordDate = data.getStringExtra("orddate");
		if (ordDate == null) {
			MJToast.Show(getApplicationContext(), "주문일자 값이 넘어오지 않았습니다.");
			return false;
		}
		mTxtDate.setText(ordDate);

		String delDate = data.getStringExtra("deldate");
		if (delDate == null) {
			MJToast.Show(getApplicationContext(), "납기예정일 값이 넘어오지 않았습니다.");
			return false;
		}
		mTxtDelDate.setText(delDate);
		
		String ccname = data.getStringExtra("cname");
		if (ccname == null) {
			MJToast.Show(getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.");
			return false;
		}
		if (mTblCust == null) mTblCust = new TblCust();
		mTblCust.compalias = ccname;

		String cccode = data.getStringExtra("ccode");
		if (cccode == null) {
			MJToast.Show(getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.");
			return false;
		}
		mTblCust.code = cccode;
		
		String ceoName = data.getStringExtra("ceoname");
		if (ceoName != null) {
			mTblCust.ceoname = ceoName;
		}
	
		
		return true;
	}

	// Context Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (v == mLstvMain) {
			int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			menu.setHeaderTitle(mArrList.get(index).getJoinPNameNorm());
	    	menu.add(0, 1, 0, "삭제");
	    	menu.add(0, 2, 0, "상품정보");
	    }
	}
	
	/**
	 * The pressed position is stored first because the delete dialog and succedDel later read
	 * mListCurPos to find the row.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mListCurPos = info.position;
	    switch (item.getItemId()) {
	        case 1: // 삭제
	        	// Deleting needs permission level 3 for the current mode and an order state below
	        	// 2; only then is the confirm dialog shown.
	        	if (mBizMode == 0) {
					if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 3)) {
						ViewUtil.msgBox(this, "지난 전표는 변경 할 수 없습니다.(삭제 불가)");
						return true;
					}
				} else {
					if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 3)) {
						ViewUtil.msgBox(this, "지난 전표는 변경 할 수 없습니다.(삭제 불가)");
						return true;
					}
				}
	        	if ( GetStateButtonSelected() >= 2) {
	        		ViewUtil.msgBox(this, "접수마감된 자료는 삭제를 할 수 없습니다.");
	        	} else {
	        		showDialog(DLG_DEL_ITEM);
	        	}
	            return true;
	            
	        case 2: // 상품정보
	        	startActOnProdDetail(mListCurPos);
	        	return true;

        default:
            return super.onContextItemSelected(item);
	    }
	}

	// Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgResult = null;

		switch (id) {
	    case DLG_NEWORD:
	        dlgResult = new AlertDialog.Builder(OrdEditOfcAct.this)
	        .setTitle("새전표").setMessage("정말 새전표를 입력하시겠습니까?")
	        .setPositiveButton("예", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                clearScreen();
	            }
	        })
	        .setNegativeButton("아니오", null)
	        .create();
	        break;

	    case DLG_DEL_ITEM:
	        dlgResult = new AlertDialog.Builder(OrdEditOfcAct.this)
	        .setTitle("삭제").setMessage("정말 삭제하시겠습니까?")
	        .setPositiveButton("예", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					// Sends the row's order number and sequence to DelTask, which removes the row
					// locally only after the server answers "[ok]".
					new DelTask().execute(String.valueOf(mArrList.get(mListCurPos).ordno), String.valueOf(mArrList.get(mListCurPos).seq));
				 }
	        })
	        .setNegativeButton("아니오", null)
	        .create();
	        break;
		}

		return dlgResult;
	}

	/**
	 * Hides the first item for a loaded order and the third and fourth items while the order state
	 * is 2 or more.
	 */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ord_edit_main_menu, menu);

		if (mNewData == false) {
			menu.getItem(0).setVisible(false);
		}
		
		if ( GetStateButtonSelected() >= 2) {
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any unmatched item only shows a notice toast.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.mnuitem1: //거래조회
			startActOnFindOrd();
			break;
			
		case R.id.mnuitem2:  //거래처정보
			startActOnCustDetail();
			break;
			
		case R.id.mnuitem3: //상품정보
			startActOnProdList();
			break;
		
		case R.id.mnuitem4: //상품명순 정렬
			sortMainList(myComparator_pname, true);
			break;
			
		default:
        	MJToast.Show(getApplicationContext(), "개발예정...");
            break;
		}
		

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A cancelled child returns before any branch, so each case below can assume data is present.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) return; // back key

        Bundle extras;
        String strVal;

        switch (requestCode) {
        case ACT_PROD_ADD:
            TblOrdD tblordd_append = data.getExtras().getParcelable("tblordd");
            Boolean sameIsExisted = data.getBooleanExtra("is_same_existed", false);

            // TblOrdM을 작성하기 위해 midx를 먼저 추출하여 넣어놓는다.
            if (mArrList.size() == 0) {
            	mOrdNo = tblordd_append.ordno;
                String upsql = "update " + m_Table_m + " set";
                strVal = mTxtBigo.getText().toString();
                if (!TextUtils.isEmpty(strVal)) {
                    upsql += " remarks = '" + WebUtil.addSlashes(strVal) + "'";
                    upsql += ", ordstate = " + GetStateButtonSelected() + "";
                } else {
                    upsql += " ordstate = " + GetStateButtonSelected() + "";
                }
                upsql += " where midx = " + String.valueOf(mOrdNo);
            	new SqlExecTask().execute(upsql);
            }
                    
            // When the product was already on the order and was merged, the matching row by seq
            // takes the new quantity and is scrolled into view instead of a duplicate row being
            // added.
            if (sameIsExisted) {
                int xx;
                OrdEditMainItem tblordd_node;
                for (xx = 0; xx < mArrList.size(); xx++) {
                    tblordd_node = mArrList.get(xx);
                    if (tblordd_node.seq == tblordd_append.seq) {
                        tblordd_node.qnt = tblordd_append.qnt;
                        mListAdapt.notifyDataSetChanged();
                        mLstvMain.setSelection(xx);
                        break;
                    }
                }
            } else {
            	// A new row is built from the returned detail record plus the barcode extra,
            	// appended, and selected at the end of the list.
            	OrdEditMainItem tblordd_node = new OrdEditMainItem(tblordd_append.ordno, tblordd_append.seq, tblordd_append.pcode,
            			tblordd_append.pname, tblordd_append.pnorm, data.getStringExtra("barcode"), tblordd_append.price,
            			tblordd_append.qnt, tblordd_append.box_qty, tblordd_append.pce_qty, tblordd_append.sup_amt,
            			tblordd_append.vat, tblordd_append.dc, tblordd_append.bigo, tblordd_append.tot_amt, 
            			tblordd_append.cancel_qty, tblordd_append.out_tot_qty);
                mArrList.add(tblordd_node);
                mListAdapt.notifyDataSetChanged();
                mLstvMain.setSelection(mArrList.size() - 1);
            }

            dispTotal();

            // Multi-select chain: each finished add advances the index and opens the next product
            // with auto-save. With 3 products, index 0 is launched from ACT_FIND_PROD, then
            // results move it to 1 and 2, and reaching 3 (the array length) ends the chain and
            // clears it.
            if (mMultiIndex != -1) {
            	mMultiIndex++;
            	if (mMultiIndex < mSelectedProds.length) {
            		startActOnAdd((TblProd)mSelectedProds[mMultiIndex], 0, true);
            	} else {
            		mMultiIndex = -1;
            		mSelectedProds = null;
            	}
            }
            break;

        // RESULT_OK copies the edited name, spec, barcode, price and quantity into the row and
        // recalculates its total. A result code of 1 means the line was removed in the child, so
        // the row is dropped.
        case ACT_PROD_EDIT:
            if (mListCurPos == -1) {
            	MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                return;
            }
            if (resultCode == RESULT_OK) {
                // 수정된 내용을 현재 아이템에 반영한다.
                TblOrdD tblordd_edit = data.getExtras().getParcelable("tblordd");
                OrdEditMainItem tblordd_node = mArrList.get(mListCurPos);
                tblordd_node.prodName = tblordd_edit.pname;
                tblordd_node.prodNorm = tblordd_edit.pnorm;
                tblordd_node.barCode = data.getStringExtra("barcode");
                tblordd_node.price = tblordd_edit.price;
                tblordd_node.qnt = tblordd_edit.qnt;
                tblordd_node.calcTotal();
                mListAdapt.notifyDataSetChanged();
                dispTotal();
            } else if (resultCode == 1) {
            	mArrList.remove(mListCurPos);
                mListAdapt.notifyDataSetChanged();
                dispTotal();
            }
            break;

        case ACT_FIND_PROD:
            // A multi-select result starts the add chain at the first product; a single result
            // clears any chain and adds just that product.
            if (data.getBooleanExtra("multi_selected", false)) {
            	mSelectedProds = data.getExtras().getParcelableArray("tblprod_multi");
            	mMultiIndex = 0;
            	startActOnAdd((TblProd)mSelectedProds[0], data.getIntExtra("barcodetype", 0), true);
            } else {
            	mSelectedProds = null;
            	mMultiIndex = -1;

	            extras = data.getExtras();
	            startActOnAdd((TblProd)extras.getParcelable("tblprod"),
	            		data.getIntExtra("barcodetype", 0),
	            		false);
            }
            break;
            
        // The order list returns the same extras as the launching intent, so resultOrdList
        // validates them before LoadTask reloads the order.
        case ACT_FIND_ORD:
        	if (resultOrdList(data) && mOrdNo > 0) queryList(mOrdNo);
        	break;
        	
        // Only a changed memo is written. Without a server header it stays in the view and is sent
        // when the first line creates the header.
        case ACT_DATA_INPUT:
        	strVal = data.getStringExtra("newdataval");
        	if (strVal != null && !strVal.equals(mTxtEditing.getText().toString())) {
            	mTxtEditing.setText(strVal);
            	if (mOrdNo > 0) {
                    String upsql = "update " + m_Table_m + " set remarks = '" + WebUtil.addSlashes(strVal) + "' where midx = " + mOrdNo;
                	new SqlExecTask().execute(upsql);
            	}
        	}
        	break;
        }
    }

	/**
	 * Click handler shared by buttons set in the layout. The new-order button clears at once when
	 * the list is empty and asks first otherwise. State buttons 0, 1 and 4 both select and store
	 * the state; buttons 2 and 3 have no case here.
	 */
	public void mOnClick(View V) {
		int vId = V.getId();
		
		switch(vId) {
		case R.id.btn_new:
			if (mArrList.size() == 0) {
				MJToast.Show(getApplicationContext(), "이미 새전표 상태입니다.");
				clearScreen();
			} else {
				showDialog(DLG_NEWORD);
			}
			break;
			
		case R.id.btn_find_prod:
			startActOnFindProd();
			break;
		case R.id.btn_state_0:
			SetStateButtonSelected(0, true);
			UpdateOrdState(0);
			break;
		case R.id.btn_state_1:
			SetStateButtonSelected(1, true);
			UpdateOrdState(1);
			break;
		case R.id.btn_state_4:
			SetStateButtonSelected(4, true);
			UpdateOrdState(4);
			break;
		}
	}
	
	//주문상태값 업데이트-----------------------------------
	private void UpdateOrdState(Integer stateval) {
		if (mOrdNo > 0){
	        String upsql = "update " + m_Table_m + " set ordstate = " + stateval + "";
	        upsql += " where midx = " +String.valueOf(mOrdNo);
	    	new SqlExecTask().execute(upsql);
	    	MJToast.Show(getApplicationContext(), "주문상태가 변경되었습니다.");
		}
	}
	
	//주문상태값(접수) 저장정보 읽기
	private Integer GetStateButtonSelected() {
		Integer result = 0;
		if (mBtnState_0.isSelected()){
			result = 0;
		} else {
			if (mBtnState_1.isSelected()){
				result = 1;
			} else {
				if (mBtnState_2.isSelected()){
					result = 2;
				} else {
					if (mBtnState_3.isSelected()){
						result = 3;
					} else {
						if (mBtnState_4.isSelected()){
							result = 4;
						}
					}	
				}
			}
		}
		return result;
	}
	
	//주문상태값(접수) 버튼 Selected
	private void SetStateButtonSelected(Integer btnNo, Boolean value) {
		switch(btnNo) {
			case 0:
				mBtnState_0.setSelected(value);
				mBtnState_1.setSelected(!value);
				mBtnState_2.setSelected(!value);
				mBtnState_3.setSelected(!value);
				mBtnState_4.setSelected(!value);
				break;
				
			case 1:
				mBtnState_0.setSelected(!value);
				mBtnState_1.setSelected(value);
				mBtnState_2.setSelected(!value);
				mBtnState_3.setSelected(!value);
				mBtnState_4.setSelected(!value);
				break;
				
			case 2:
				mBtnState_0.setSelected(!value);
				mBtnState_1.setSelected(!value);
				mBtnState_2.setSelected(value);
				mBtnState_3.setSelected(!value);
				mBtnState_4.setSelected(!value);
				break;
				
			case 3:
				mBtnState_0.setSelected(!value);
				mBtnState_1.setSelected(!value);
				mBtnState_2.setSelected(!value);
				mBtnState_3.setSelected(value);
				mBtnState_4.setSelected(!value);
				break;
				
			case 4:
				mBtnState_0.setSelected(!value);
				mBtnState_1.setSelected(!value);
				mBtnState_2.setSelected(!value);
				mBtnState_3.setSelected(!value);
				mBtnState_4.setSelected(value);
				break;
			}
	   }
	
	// 주문메모 입력
	public void mOnClickData(View V) {
		if (mBizMode == 0) {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) {
				ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
				return;
			}
		} else {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
				ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
				return;
			}
		}
		
		if ( GetStateButtonSelected() >= 2) {
    		ViewUtil.msgBox(this, "접수마감한 자료는 추가나 수정을 할 수 없습니다.");
    		return;
		}
		
    	int vId = V.getId();
    	String dataName = "";
    	int dataType = ' ';

    	// Remembered so the ACT_DATA_INPUT result knows which view to update.
    	mTxtEditing = (TextView)V;
    	
        switch (vId) {
        case R.id.txt_bigo:
            dataName = "주문메모";
            dataType = 'S';
            break;
    	}

        if (dataType == ' ') return;

        startActOnDataInput(dataName, 
        		dataType == 'S' ? mTxtEditing.getText().toString() : null,
        		(char)dataType, 0);
    }
	
	// Start Another Activity
    private void startActOnDataInput(String dataName, String dataVal, char dataType, int inputType) {
    	Intent intent = new Intent(this, DataInputAct.class);
    	intent.putExtra("dataname", dataName);
    	intent.putExtra("dataval", dataVal);
    	intent.putExtra("datatype", dataType);
    	intent.putExtra("inputtype", inputType);
    	startActivityForResult(intent, ACT_DATA_INPUT);
    }
    
    //제품 선택후 px자료 저장(ScreenMode = "추가").
	private void startActOnAdd(TblProd tblprod_append, int barcodetype, boolean is_auto_save) {
		if (mBizMode == 0) {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1)) {
				ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
				return;
			}
		} else {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1)) {
				ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
				return;
			}
		}
				
		Boolean isSameExisted = false;
		int existingSeq = 0;
		double existingQnt = 0;

        if (mArrList.size() == 0) {
        	mOrdNo = 0;
        } else if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
        	for (int xx = 0; xx < mArrList.size(); xx++) {
        		OrdEditMainItem tblordd = mArrList.get(xx);
        		if (tblordd.pcode.equals(tblprod_append.code)) {
        			isSameExisted = true;
            		existingSeq = tblordd.seq;
            		existingQnt = tblordd.qnt;
            		break;
        		}
        	}
        }

		Intent intent = new Intent(this, OrdEditOfcProdAct.class);
		intent.putExtra("bizmode", "1");
		intent.putExtra("saveMode", 'A');
		intent.putExtra("is_same_existed", isSameExisted);
		if (isSameExisted) {
			intent.putExtra("existed_seq", existingSeq);
			intent.putExtra("existed_qnt", existingQnt);
		}
		intent.putExtra("orddate", mTxtDate.getText().toString());
		intent.putExtra("deldate", mTxtDelDate.getText().toString());
		intent.putExtra("tblcust", mTblCust);
		intent.putExtra("tblprod", tblprod_append);
		intent.putExtra("barcodetype", barcodetype);
        intent.putExtra("is_autosave", is_auto_save);
		intent.putExtra("ordno", mOrdNo);
		intent.putExtra("ocode", mBuyOfficeCode);
		startActivityForResult(intent, ACT_PROD_ADD);
	}

	// 선택한 품목 수정
	private void startActOnEdit(int index) {
		if (mBizMode == 0) {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) {
				ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
				return;
			}
		} else {
			if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
				ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
				return;
			}
		}
		
		if ( GetStateButtonSelected() >= 2) {
    		ViewUtil.msgBox(this, "접수마감한 자료는 추가나 수정을 할 수 없습니다.");
    		return;
		}
		
		mListCurPos = index;
		Intent intent = new Intent(this, OrdEditOfcProdAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("saveMode", 'E');
		intent.putExtra("ordno", mArrList.get(index).ordno);
		intent.putExtra("seq", mArrList.get(index).seq);
		intent.putExtra("orddate", mTxtDate.getText().toString());
		intent.putExtra("deldate", mTxtDelDate.getText().toString());
		intent.putExtra("tblcust", mTblCust);
		startActivityForResult(intent, ACT_PROD_EDIT);
	}

	/**
	 * A new order needs add permission and a loaded order needs edit permission before searching.
	 */
	private void startActOnFindProd() {
		if (mNewData) {
			if (mBizMode == 0) {
				if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1)) {
					ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
					return;
				}
			} else {
				if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1)) {
					ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
					return;
				}
			}
		} else {
			if (mBizMode == 0) {
				if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2)) {
					ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
					return;
				}
			} else {	
				if (!myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
					ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
					return;
				}
			}
		}
		
		Intent intent = new Intent(this, ProdFindAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("ccode", mTblCust.code);
		intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));
		// The typed text is passed as the search string only while the field carries no tag.
		if (mEdtPName.getTag() == null) {
			intent.putExtra("input_str", mEdtPName.getText().toString());
		}
		intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
		intent.putExtra("get_fulldata", true);
		intent.putExtra("showstock", mIsShowStock);
		intent.putExtra("sthouse", Integer.valueOf(myapp.getEmpStoHouse()));
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //이미 실행중인 ProdFindAct가 있으면 앞으로 가져온다.
		startActivityForResult(intent, ACT_FIND_PROD);
		
	}
	
	/**
	 * The chosen order returns through ACT_FIND_ORD.
	 */
	private void startActOnFindOrd() {
		Intent intent = new Intent(getApplicationContext(), OrdOfcListAct.class);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("useResult", true);
		startActivityForResult(intent, ACT_FIND_ORD);
	}
	
	/**
	 * Opens the customer record read-only ('V'); it refuses while no counterparty record exists.
	 */
	private void startActOnCustDetail() {
		
		if (mTblCust == null) {
			ViewUtil.msgBox(this, "먼저 거래처 입력후 정보조회가 가능합니다.");
			return;
		}
		
		Intent intent = new Intent(getApplicationContext(), CustDetailAct.class);
		intent.putExtra("ccode", mBuyCustomerCode);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}
	
	private void startActOnProdList() {
		Intent intent = new Intent(getApplicationContext(), ProdListAct.class);
		intent.putExtra("mIsOtherActivity", true);
		startActivity(intent);
	}
	
	/**
	 * Shows the product of the given row read-only.
	 */
	private void startActOnProdDetail(int index) {
		Intent intent = new Intent(getApplicationContext(), ProdDetailAct.class);
		intent.putExtra("pcode", mArrList.get(index).pcode);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	/**
	 * Returns the screen to new-order state. The delivery date starts equal to the order date, and
	 * SetEnabledByOrdstate re-enables the inputs and selects state 0.
	 */
	private void clearScreen() {
        mOrdNo = 0;
        mNewData = true;
        mTxtBigo.setText("");
        mTxtDelDate.setText(mTxtDate.getText());
        
        if (mArrList.size() != 0) {
        	mListCurPos = -1;
        	mArrList.clear();
        	mListAdapt.notifyDataSetChanged();
        }
        dispTotal();
        
        SetEnabledByOrdstate(true, true);
	}

	/**
	 * Focus moves to the product field before LoadTask clears and refills the list.
	 */
	private void queryList(int ordno) {
		mEdtPName.requestFocus();
        new LoadTask().execute(ordno);
	}

	/**
	 * Called only after the server confirms, and it removes the row at mListCurPos, which the
	 * context menu set.
	 */
	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		mArrList.remove(mListCurPos);
		mListAdapt.notifyDataSetChanged();
		dispTotal();
	}

	/**
	 * Sums each row's total and shows it in won format; rows of 1000 and 2500 give 3500.
	 */
	private void dispTotal() {
		double saleTot = 0;
		for(int i=0; i<mArrList.size(); i++) {
			OrdEditMainItem tmpArr = mArrList.get(i);
			saleTot += tmpArr.total;
		}
		mTxtSaleTot.setText(myapp.getWonFormat(saleTot));
	}
	
    /**
     * Persists the delivery date only when a server header exists; before that the date is only
     * sent along with later adds.
     */
    private void UpdateDeldate() {
    	String stringval = mTxtDelDate.getText().toString();
		if (mOrdNo > 0)  {
			String upsql = "update " + m_Table_m + " set deliverydate = '" + WebUtil.addSlashes(stringval) + "'";
			upsql += " where midx = " + String.valueOf(mOrdNo);
	    	new SqlExecTask().execute(upsql);
	    	MJToast.Show(getApplicationContext(), "납기예정일이 변경되었습니다.");
		}
		
    }
	
	// Interface
    private View.OnClickListener dateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {     
			int Year, Month, Day;
			
			Year = Integer.parseInt(mTxtDate.getText().toString().substring(0, 0 + 4));
			Month = Integer.parseInt(mTxtDate.getText().toString().substring(5, 5 + 2))-1;
			Day = Integer.parseInt(mTxtDate.getText().toString().substring(8, 8 + 2));
			
			DatePickerDialog dialog = new DatePickerDialog(OrdEditOfcAct.this, setToCalendar, Year, Month, Day);			
			dialog.show();
		}
	};
	 
    /**
     * Adds 1 back to the picker month and zero-pads, so month 2 is written as "03". Only the
     * displayed date changes here.
     */
    private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {    
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	String dt = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth).toString();
        	mTxtDate.setText(dt);
        }
    };
	
    /**
     * Same fixed-offset parse as dateClick, applied to the delivery date text.
     */
    private View.OnClickListener deldateClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int Year = 0, Month = 0, Day = 0;
			
			Year = Integer.parseInt(mTxtDelDate.getText().toString().substring(0, 0 + 4));
			Month = Integer.parseInt(mTxtDelDate.getText().toString().substring(5, 5 + 2))-1;
			Day = Integer.parseInt(mTxtDelDate.getText().toString().substring(8, 8 + 2));
			
			DatePickerDialog dialog = new DatePickerDialog(OrdEditOfcAct.this, setToCalendarDel, Year, Month, Day);
			dialog.show();
		}
	};
    /**
     * Unlike the order date, a picked delivery date is also stored on the server through
     * UpdateDeldate.
     */
    private DatePickerDialog.OnDateSetListener setToCalendarDel = new DatePickerDialog.OnDateSetListener() {    
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	String dt = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth).toString();
        	mTxtDelDate.setText(dt);
        	UpdateDeldate();
        }
    };
	

	/**
	 * Any positive action id from the keyboard on the product field starts a search. Returning
	 * false leaves the default keyboard handling in place.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			if(actionId>0) {
    			int subId = v.getId();
    			if (subId == R.id.txt_prod_name) {
                    startActOnFindProd();
    			} 
            }
            return false;
		}
        
	};

	/**
	 * Tapping a row opens it for editing, subject to the checks in startActOnEdit.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            startActOnEdit(position);
        }
    };
    
    
    // AsyncTask Class
    private class LoadTask extends AsyncTask<Integer, Void, Boolean> {
    	String mBigo = "", mDeldate = "", mOrdDate = "";
    	Integer mOrdState = 0;
    	ArrayList<OrdEditMainItem> mLoadedList = new ArrayList<OrdEditMainItem>();
    	
    	@Override
    	protected void onPreExecute() {
    		// The list and order number are cleared before loading, so a failed load leaves an
    		// empty new order.
    		mProgDiag.show();
    		mListCurPos = -1;
    		mArrList.clear();
    		mOrdNo = 0;
    		mOrdDate = mTxtDate.getText().toString();
    	}
    	
    	@Override
    	protected Boolean doInBackground(Integer... param) {
    		// Zero means "find the latest order of the day" rather than load a given number.
    		boolean hasOrdNo = param[0] != 0;

    		if (hasOrdNo) {
    			if ("".equals(mTblCust.code)) {
    				MJToast.Show(getApplicationContext(), "거래처 정보 쿼리실패");
    	    		return false;
    			}
				mOrdNo = param[0];
    		} else {
        		String strSql = "select max(ordno) maxno from ordbook_m where ccode='" + WebUtil.addSlashes(mTblCust.code) + "' and ocode=" + mBuyOfficeCode + " and orddate='" + WebUtil.addSlashes(mOrdDate) + "' and part = " + mBizMode;
                // Non-admin users only find orders saved under their own employee code.
                if (!myapp.isAdmin())
                	strSql += " and ucode='" + WebUtil.addSlashes(myapp.getEmpCode()) + "'";

        		JSONObject jsObjectSQL = WebUtil.getJSObjectSQL(strSql);
        		if (jsObjectSQL != null) {
        			try {
        				// A null max means no order exists that day, so the load falls back to a
        				// new order.
        				if (jsObjectSQL.isNull("maxno")) {
                			return false;
        				}
        				mOrdNo = jsObjectSQL.getInt("maxno");
        			} catch (JSONException e) {
        				e.printStackTrace();
        				MJToast.Show(getApplicationContext(), "통신오류!\n"+e.getMessage());
        				return false;
        			}
        		} else {
        			return false;
        		}
    		}
    		
    		// Memo, delivery date and state are each optional; a null column keeps its default (""
    		// or 0).
    		JSONObject jsObjectSQL = WebUtil.getJSObjectSQL("select remarks, deliverydate, ordstate from " + m_Table_m + " where midx=" + mOrdNo);
    		if (jsObjectSQL != null) {
    			try {
    				if (!jsObjectSQL.isNull("remarks")){
    					mBigo = jsObjectSQL.getString("remarks");
    				}
    				if (!jsObjectSQL.isNull("deliverydate")){
    					mDeldate = jsObjectSQL.getString("deliverydate");	
    				}
    				if (!jsObjectSQL.isNull("ordstate")){
    					mOrdState = jsObjectSQL.getInt("ordstate");
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				MJToast.Show(getApplicationContext(), "통신오류!\n"+e.getMessage());
    				return false;
    			}
			} else {
				return false;
			}
    		
    		// Joining product_m supplies each line's barcode, and ordering by seq keeps the list
    		// in entry order.
    		JSONArray jsArraySQL = WebUtil.getJSArraySQL("select s.seq,s.pcode,s.pname,s.pnorm, s.box_qty, s.pce_qty, s.sup_amt, s.vat, s.dc, s.tot_amt "
    				+ ", s.qty, s.price, s.remarks, s.cancel_qty, s.out_tot_qty, p.pce_bcode1 from " + m_Table_d + " as s inner join product_m p on s.pcode = p.code and s.midx=" + mOrdNo + " order by s.seq");
    		if (jsArraySQL != null) {
    			try {
    				for (int xx = 0; xx < jsArraySQL.length(); xx++) {
    					JSONObject jsOrdD = jsArraySQL.getJSONObject(xx);
    					OrdEditMainItem tblordd_item = new OrdEditMainItem(mOrdNo, jsOrdD.getInt("seq"),
                                jsOrdD.getString("pcode"), jsOrdD.getString("pname"), jsOrdD.getString("pnorm"),
                                jsOrdD.getString("pce_bcode1"), jsOrdD.getDouble("price"),
                                jsOrdD.getDouble("qty"), jsOrdD.getDouble("box_qty"),
                                jsOrdD.getDouble("pce_qty"), jsOrdD.getDouble("sup_amt"),
                                jsOrdD.getDouble("vat"), jsOrdD.getDouble("dc"),
                                jsOrdD.getString("remarks"), jsOrdD.getDouble("tot_amt"),
                                jsOrdD.getDouble("cancel_qty"), jsOrdD.getDouble("out_tot_qty"));
    					mLoadedList.add(tblordd_item);
    				}
    			} catch (JSONException e) {
    				// 이미 읽은 품목까지만 표시한다.
    				e.printStackTrace();
    				MJToast.Show(getApplicationContext(), "통신오류!\n"+e.getMessage());
    			}
			} else {
				return false;
			}

    		return true;
    	}
 
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// Parsed rows are added in both outcomes. On failure the screen is treated as a new
    		// order with the delivery date reset to the order date.
    		mArrList.addAll(mLoadedList);
        	if (!result) {
        		mTxtDelDate.setText(mTxtDate.getText());
        		mListAdapt.notifyDataSetChanged();
        		mNewData = true;
        		MJToast.Show(getApplicationContext(), "금일 거래내역이 한건도 없습니다.");
        	} else {
        		mNewData = false;
	    		mTxtBigo.setText(mBigo);
	    		mTxtDelDate.setText(mDeldate);
	    		SetStateButtonSelected(mOrdState, true);
	    		// A state of 2 or more disables the inputs. The second argument false keeps the
	    		// loaded state selection instead of forcing state 0.
	    		if ( mOrdState >= 2) {
	    			SetEnabledByOrdstate(false, false);
	    			try {
		    			mEdtPName.clearFocus();
		    			mEdtPName.setFocusableInTouchMode(true);
		    			mEdtPName.requestFocus();
		    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		    imm.showSoftInput(mEdtPName, 0);
	    			} catch (Exception e) { }
	    		}
        	}
        	mListAdapt.notifyDataSetChanged();
    		mLstvMain.setSelection(0);
        	dispTotal();
    		if (mProgDiag != null && mProgDiag.isShowing())
    			mProgDiag.dismiss();
    	}
    }

    /**
     * Resolves both sides of the order before anything loads. The office code is fixed at 1, the
     * head-office customer is found, and then this office's own customer record is loaded into
     * mTblCust. Any failure ends the activity with a message. Success either loads mOrdNo or
     * enables new entry.
     */
    private class SetSupRecvInfoTask extends AsyncTask<Void, Void, Boolean> {
    	String mErrMsg;

		@Override
		protected void onPreExecute() {
    		mErrMsg = "오류! 사업장-거래처 정보 가져오기에 실패했습니다.";
    		mBuyOfficeCode = 1;
			mProgDiag.setMessage("사업장-거래처 정보 가져오는 중...");
			// The dialog may already be showing from TaskServerDate, so it is only shown again
			// when hidden.
			if (mProgDiag != null && !mProgDiag.isShowing())
				mProgDiag.show();
			if (mTblCust == null) mTblCust = new TblCust();
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			if (!getBuyCustomerName()) {
				mErrMsg = "오류! 본사의 거래처명 가져오기를 실패했거나 등록되어있지 않습니다.";
				return false;
			}

			if (!getLoginCustomerInfo()) {
				mErrMsg = "오류! 내 사업장의 거래처정보 가져오기를 실패했거나 등록되어있지 않습니다.";
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
    		if (mProgDiag != null && mProgDiag.isShowing())
    			mProgDiag.dismiss();
			if (!result) {
				MJToast.Show(getApplicationContext(), mErrMsg);
				finish();
			} else {
	    		mTxtSup.setText(mBuyCustomerName);
	    		mTxtRecv.setText(mTblCust.compname);
	    		if (mOrdNo > 0)
	    			queryList(mOrdNo);
	    		else {
	    			SetEnabledByOrdstate(true, true);
	    		}
			}
		}
		
		/**
		 * Needs exactly one row. More than one row returns false, and an empty array makes
		 * getJSONObject(0) throw, which also returns false.
		 */
		private boolean getBuyCustomerName() {
			JSONArray jsArraySQL = WebUtil.getJSArraySQL("SELECT b.code, b.compname " + 
					" FROM ocustlink a, customer b " + 
					" WHERE a.ccode = b.code " + 
					" AND ocode_from = " + myapp.getOfcCode() + " AND ocode_to = " + mBuyOfficeCode +
					" AND (b.part = 2 OR b.part = 0)");
        	
			if (jsArraySQL == null) {
				return false;
			}
			if (jsArraySQL.length() > 1) {
        		return false;
			}
        	
			try {
				mBuyCustomerCode = jsArraySQL.getJSONObject(0).getString("code");
				mBuyCustomerName = jsArraySQL.getJSONObject(0).getString("compname");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
        	return true;
		}

		/**
		 * The customer record loads itself from the query, and its result decides success.
		 */
		private boolean getLoginCustomerInfo() {
			String strSql = "SELECT b.*" +
					" FROM ocustlink a, customer b " + 
					" WHERE a.ccode = b.code " + 
					" AND ocode_from = " + mBuyOfficeCode + " AND ocode_to = " + myapp.getOfcCode() +
					" AND (b.part = 2 OR b.part = 1)";
        	if (!mTblCust.loadData(strSql)) {
        		return false;
			}

			return true;
		}
    }

	/**
	 * Runs one update statement. Any reply not starting with "[ok]" is shown in an error dialog,
	 * and the progress dialog is dismissed in finally whatever the outcome.
	 */
	private class SqlExecTask extends AsyncTask<String, Void, String> {
    	@Override
    	protected void onPreExecute() {
    		mProgDiag.show();
    	}
    	
    	@Override
		protected String doInBackground(String... param) {
			return WebUtil.getSqlExec(param[0]);
		}
    	
    	@Override
		protected void onPostExecute(String recvStr) {
			try {
				if (!recvStr.startsWith("[ok]")) {
					new AlertDialog.Builder(OrdEditOfcAct.this).setTitle("처리실패").setMessage(recvStr).setPositiveButton("확인", null).show();
				}
			} finally {
	    		if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
	    	}
		}
    }

	/**
	 * Deletes one line through the server script, passing order number and seq joined by a comma,
	 * so order 15, seq 3 sends "15,3". The local row is removed only on an "[ok]" reply.
	 */
	private class DelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return WebUtil.getSqlFunc("sql_ordd_del.php", new String[] { params[0] + ',' + params[1] });
		}
		
		@Override
		protected void onPostExecute(String recvStr) {
			try {
				if (recvStr.startsWith("[ok]")) {
					succedDel();
				} else {
					new AlertDialog.Builder(OrdEditOfcAct.this).setTitle("처리실패").setMessage(recvStr).setPositiveButton("확인", null).show();
				}
			} finally {
	    		if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
	    	}
		}
	}

	/**
	 * Sorts the rows in place and refreshes the list. The showDialog flag controls both the
	 * empty-list message and the completion toast.
	 */
	private void sortMainList(Comparator<OrdEditMainItem> comparator, boolean showDialog) {
		if (mArrList.size() == 0) {
			if (showDialog) ViewUtil.msgBox(this, "정렬 할 거래내역이 없습니다.");
			return;
		}
		
		Collections.sort(mArrList, comparator);
		
		mListAdapt.notifyDataSetChanged();
		if (showDialog) MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
	}
	
	/**
	 * true enables the memo, states 0 and 1, the product search and both dates, and disables state
	 * 4. false does the reverse, so a closed order leaves only state 4 usable. Disabled button
	 * text turns grey (0xFF808080).
	 */
	private void SetEnabledByOrdstate(boolean enabled, boolean saveBtnSelect) {
		TextView txtView = (TextView)findViewById(R.id.txt_bigo);  //비고
		txtView.setEnabled(enabled);
		
		mBtnState_0.setEnabled(enabled);
		mBtnState_1.setEnabled(enabled);
		mBtnState_0.setTextColor(enabled ? Color.WHITE : 0xFF808080);
		mBtnState_1.setTextColor(enabled ? Color.WHITE : 0xFF808080);

		mBtnState_4.setEnabled(!enabled);
		mBtnState_4.setTextColor(enabled ? 0xFF808080 : Color.WHITE);
		if (saveBtnSelect == true) {
			SetStateButtonSelected(0, true);
		}
		
		mSpinFindPType.setEnabled(enabled);
		mEdtPName.setEnabled(enabled);
		
		ImageButton imgBtn = (ImageButton)findViewById(R.id.btn_find_prod);
		imgBtn.setEnabled(enabled);
		mTxtDate.setEnabled(enabled);//주문일자
		mTxtDelDate.setEnabled(enabled);//납기예정일
	}

	/**
	 * Fetches the server's current date as text, which opens the startup chain. A null reply ends
	 * the activity.
	 */
	private class TaskServerDate extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			if (!mProgDiag.isShowing()) {
				mProgDiag.setMessage("서버에서 현재 날짜을 가져오는 중입니다.");
				mProgDiag.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String param1 = "SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');";
			return WebUtil.getSqlResultString(param1);
		}
		
		@Override
		protected void onPostExecute(String result){
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
			
			try {
				if (result == null) {
					finish();
					return;
				}
				
				// Only the unset placeholder is replaced, so a date from the intent or from saved
				// state is kept. A server date that differs from the device's date triggers a
				// notice.
				if (mTxtDate.getText().toString().equals("0000-00-00")) {
					mTxtDate.setText(result);
					mTxtDelDate.setText(result);
									
					String chkstr = DateTimeUtil.getToDay();
					if (!result.equals(chkstr)) {
						new AlertDialog.Builder(OrdEditOfcAct.this).setCancelable(false).setTitle("알림")
							.setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.").setPositiveButton("확인", null).show();
					}
				}

				// Started whether or not the date was replaced, so SetSupRecvInfoTask always runs
				// after the server date is known.
				new SetSupRecvInfoTask().execute();

				
			} catch (Exception e) {
				ViewUtil.msgBox(OrdEditOfcAct.this, e.getMessage());
				return;
			}
		}
	}
}
