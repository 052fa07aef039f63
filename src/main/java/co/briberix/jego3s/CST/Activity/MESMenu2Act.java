/*
 * Lists open production-result rows for one process route and records start times and results
 * against a remote database through SQL strings sent with WebUtil. LoadTask builds a SELECT from
 * the two date buttons, the product-name field, the scanned barcode fields and mRoutseq, and swaps
 * the rows into mArrList, which backs the ListView adapter. Tapping a row stores mListCurPos and
 * runs ClickEvent. For a row not yet started, ClickEvent first stamps the start time with
 * UpdateOrderState, then opens CTS_Dialog; results from that dialog and from the search screens
 * come back through onActivityResult, which reloads the list. SaveTask chains inserts and updates
 * on prod_result and prod_order, and remove deletes or resets rows written by earlier steps of
 * that chain. mListCurPos selects the row that every task, watcher and helper reads from mArrList.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CST.adapter.MESMenu2Adt;
import co.briberix.jego3s.CST.adapter.MESMenu2Item;
import co.briberix.jego3s.CST.dialog.CTS_Dialog;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mRoutseq, taken from the launching intent, sets the toolbar title, the rout_code filter of the
 * list query and the route numbers SaveTask writes.
 */
public class MESMenu2Act extends Jego3SAppCompatActivity {

     private TextView TextView_Ordqty;
    private TextView TextView_Pnorm;
    private TextView TextView_Pname;
    private TextView TextView_Orderno;
    
    private EditText editTextInput_wait;
    private EditText editTextInput_outcustomer;
    private Button ButtonUpdateTime;
    
    /**
     * onActivityResult writes a new start time here, and into the selected list item, only when
     * this reference is non-null.
     */
    TextView TextView_StartDtm;

	EditText editTextInput_prod; //실적수량
	EditText editTextInput_bad;  //불량수량
	EditText editTextInput_los_weight;  //LOSS중량

    private Button mbtn_result;
    private Button mBtnDate1;
    private Button mBtnDate2;
	private Button mbtn_query;
    private EditText mEtxt_find_prodname;
    
    private ListView mLstvMain;
    /**
     * This is the same list object the adapter wraps, so LoadTask clears and refills it in place
     * rather than replacing it. Tasks and helpers index it with mListCurPos.
     */
    ArrayList<MESMenu2Item> mArrList;
    private MESMenu2Adt mListAdapt;
    private boolean mOnScrollFlag;
    private TblCust mTblCust;
    /**
     * -1 means no row is selected, and ClickEvent returns early in that case. It is set by a row
     * tap, or set to 0 after a barcode-filtered load.
     */
    int mListCurPos = -1;
    
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;
    private View mView;
    /**
     * ReadBarCodeData fills these two fields. While mBarcodeOrderno is set, LoadTask filters by
     * order number and order sequence and then opens the first row it finds.
     */
    private String mBarcodeOrderno = "";
    private String mBarcodeOrderseq = "";
    
    /**
     * Quantities as text. The prod_result inserts in SaveTask place txtAmount_prod directly in the
     * value list, while the update step passes all three through escapeSql.
     */
    String txtAmount_prod;
    String txtAmount_los_weight;
    String txtAmount_bad;
    
    /**
     * The intent extra plus one, so an extra of 1 gives 2 and the dipping title. A missing extra
     * gives -1 + 1 = 0, which matches no title case.
     */
    private int mRoutseq;
    /**
     * Each watcher returns at once unless its focus flag is true, so text set in code while the
     * flag is false is neither checked nor reformatted.
     */
    boolean mIsFocusProd = false;
    boolean mIsFocusBad = false;
    private boolean mIsFocusBadType = false;
    /**
     * A value above zero makes SaveTask write a further work order and an open result row for this
     * quantity.
     */
    int mStay = 0;
    /**
     * Names the step that failed; SaveTask.onPostExecute shows it in the error alert.
     */
    private String mErrorPoint;
    /**
     * Formats with grouping and no decimals under the default HALF_EVEN rounding; for example
     * 1234.6 becomes "1,235" and 12.5 becomes "12".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");
    /**
     * Shared by both watchers. It holds the last text written by the code, so the re-entrant
     * onTextChanged caused by that setText sees equal text and skips formatting.
     */
    private String mResult = "";
    
	/**
	 * Request codes for CTS_Dialog results. onActivityResult also handles the literal codes 0, 1
	 * and 3.
	 */
	private final int DIALOG_STARTDATE = 5;
	private final int DIALOG_DEFAULT = 6;
    /**
     * Remembers which date button opened the picker, so mDateSetListener writes the chosen date
     * back to that button.
     */
    private Button mBtnClickedDate;
    private MyApp myapp;
    
    /**
     * Registered in onResume only on xpda devices whose scanner kind is not XPDA; it switches on
     * the integer msgwhat extra of each broadcast.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, android.content.Intent intent) {
    		switch (intent.getIntExtra("msgwhat", 0)) {
    		case MyApp.SCANNER_STATE_CHANGE:
    			intent.getIntExtra("msgarg1", 0);
    			break;
    		case MyApp.SCANNER_BARCODE_READ:
    			intent.getStringExtra("msgdata");
    			break;
    		}
    	}
    };

        
	/**
	 * The order matters. initGetIntent must set mRoutseq before initActivityCommon, because
	 * initViews passes mRoutseq to the adapter. The date buttons must hold text before queryList,
	 * because LoadTask reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mes_menu2_new);
		if (!initGetIntent()) {
			finish();
			return;
		}

		//toolbar 셋팅
		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
		mTopToolbar.setTitleTextColor(Color.BLACK);
		mTopToolbar.setTitleMarginStart(50);
		// Only routes 2, 3 and 4 get a title (dipping, cutting and inspection); any other value
		// keeps the default title.
		switch (mRoutseq) {
		case 2:
            mTopToolbar.setTitle(" - MES 실적 등록 [디핑]");
			break;
		case 3:
            mTopToolbar.setTitle(" - MES 실적 등록 [컷팅]");
			break;		
		case 4:
            mTopToolbar.setTitle(" - MES 실적 등록 [검사]");
			break;
		}
		
		initActivityCommon();
		
		// This looks up the same toolbar view again and installs it as the action bar after its
		// logo and title are set.
		Toolbar bottomToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(bottomToolbar);
        
        // A tap on the field's right-hand drawable opens product search with request code 1; the
        // chosen name comes back into this field and the list reloads.
        mEtxt_find_prodname.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxt_find_prodname) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });
		// Both dates start at today. callDatePicker later reads fixed character ranges, so the
		// text must keep a yyyy-MM-dd layout.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());
		queryList();
	}//onCreate()
	
	/**
	 * Sets myapp and the progress dialog before initViews, because the adapter receives myapp. All
	 * five views share one click listener that dispatches on view id.
	 */
	private void initActivityCommon() {
		myapp = (MyApp)this.getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mbtn_result = (Button)findViewById(R.id.btn_ord_result);
        mBtnDate1 = (Button)findViewById(R.id.btn_date1);
        mBtnDate2 = (Button)findViewById(R.id.btn_date2);
        mEtxt_find_prodname = (EditText)findViewById(R.id.etxt_find_prodname);
        mbtn_query = (Button)findViewById(R.id.btn_query);
 
		mProgDiag = ViewUtil.getProgDialog(this);
       
        mbtn_result.setOnClickListener(mOnClick_New);
       	mBtnDate1.setOnClickListener(mOnClick_New);
       	mBtnDate2.setOnClickListener(mOnClick_New);
       	mEtxt_find_prodname.setOnClickListener(mOnClick_New);
       	mbtn_query.setOnClickListener(mOnClick_New);
		initViews();
	}
	
	/**
	 * mOnScrollFlag is set to true here and again after every load.
	 */
	private void initViews() {		
		mOnScrollFlag = true;
		mLstvMain = (ListView)findViewById(R.id.list_main);
		mArrList = new ArrayList<MESMenu2Item>();
		mListAdapt = new MESMenu2Adt(this, R.layout.mes_main_row_new, mArrList,myapp,mRoutseq);
		// The adapter holds mArrList itself, so changing that list and calling
		// notifyDataSetChanged is enough to refresh the rows.
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
	}
	
	
	/**
	 * finish() does not return early, so the scanner setup below still runs when no employee code
	 * is present. Any exception during scanner setup is caught and ignored.
	 */
	@Override
	protected void onResume() {	
		super.onResume();
		if(( myapp.getEmpCode()  == null) || TextUtils.isEmpty(myapp.getEmpCode())){
			finish();
		}
		
		//pda 리더기 동작
		if((myapp.isUseScanner())){
			try{	
				if(TextUtils.isEmpty(myapp.getDeviceName()))myapp.setDeviceName();
				// The device name decides the path. On an xpda device with kind XPDA, this
				// activity is handed to the static scanner object; on other xpda devices, a
				// broadcast receiver is registered; on a pm90 device with kind PM90, the activity
				// is handed to PM90ScannerUtill.
				if(myapp.getDeviceName().toLowerCase().contains("xpda")){
					if(myapp.getScannerKind().equals("XPDA")){	
						MyApp.mXPDAScanner.InitObject();
						MyApp.mXPDAScanner.mMESMenu2Act =  MESMenu2Act.this;
						MyApp.mXPDAScanner.mActivityName =  "mMESMenu2Act";
					}else{
						IntentFilter filter = new IntentFilter();
						filter.addAction("kr.co.mijinsoft.jego1.scanner");
						this.registerReceiver(mScannerReceiver, filter);
					}
				}else	if(myapp.getDeviceName().toLowerCase().contains("pm90")){
						if(myapp.getScannerKind().equals("PM90")){	
							PM90ScannerUtill.InitObject();
							PM90ScannerUtill.mMESMenu2Act =  MESMenu2Act.this;
							PM90ScannerUtill.mActivityName =  "mMESMenu2Act";
						}
				}	
			}catch(Exception e){}
		}
	}
	/**
	 * Splits on "_": for example "A123_L4" gives order number "A123" and sequence "4", because
	 * every "L" is removed. Text with no underscore gives an empty sequence. The list is cleared
	 * at once and then reloaded with the barcode filter.
	 */
	public void ReadBarCodeData(String bardata) {
		if(bardata == null) return;

		mArrList.clear();
		String[] code = bardata.split("_");
		mBarcodeOrderno = code[0];
		mBarcodeOrderseq = code.length > 1 ? code[1].replace("L","") : "";
		queryList();
	}

	private boolean initGetIntent() {
		// An absent extra defaults to -1 and becomes 0. The method always returns true.
		mRoutseq = getIntent().getIntExtra("mRoutseq",-1) + 1;
		
		return true;
	}
	
	/**
	 * Each call starts a new LoadTask. When calls overlap, each task replaces the list when it
	 * finishes.
	 */
	private void queryList() {
		new LoadTask().execute();
	}
	
	/**
	 * Stores the tapped position and reuses the result button's handler, so a tap and the button
	 * press open the same dialog.
	 */
	final private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mListCurPos = position;
			mbtn_result.callOnClick();
		}
	};
	
	/**
	 * Dispatches by view id: the date buttons open the picker, the result button opens the dialog
	 * for the selected row, the query button reloads, and the bad-quantity id opens the defect
	 * screen.
	 */
	final View.OnClickListener mOnClick_New = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_date1:
                callDatePicker(mBtnDate1);
                break;
            case R.id.btn_date2:
                callDatePicker(mBtnDate2);
                break;
            case R.id.btn_ord_result:
				ClickEvent();
                break;


			case R.id.btn_query:
				queryList();
				break;

			case R.id.etxt_check_badqty:
				startActOnFindPoor();
				break;

			}
		}
	};
	
	/**
	 * When the production field is in focus, edits are checked against the selected row, so
	 * mListCurPos must point at a row. Text longer than 10 characters, or production plus defect
	 * above the row's ordered qty, is reverted to mOldProd. For example, with qty 100, production
	 * 70 and defect 40 give 110, and the edit is reverted.
	 */
	final TextWatcher txtProdWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!mIsFocusProd) {
				return;
			}
			if (editTextInput_prod.getText().length() > 10) {
				AlertDialog ad = new AlertDialog.Builder(MESMenu2Act.this)
						.setTitle("확인")
						.setMessage("10자를 초과하여 입력할 수 없습니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				// Reverting calls setText inside onTextChanged, which runs this watcher again on
				// the restored text while the focus flag is still true.
				editTextInput_prod.setText(mOldProd);
				return;
			}
			if (ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum())
					+ ViewUtil.parseDouble(editTextInput_bad,
							myapp.getQntDecNum()) > mArrList.get(mListCurPos).qty) {
				AlertDialog ad = new AlertDialog.Builder(MESMenu2Act.this)
						.setTitle("확인")
						.setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				editTextInput_prod.setText(mOldProd);
				return;
			}

			// Empty text is left as it is. Other text has its commas removed, is parsed,
			// reformatted with myapp.getQntFormat, written back, and the cursor is moved to the
			// end. The mResult comparison stops the nested callback from formatting again.
			if (!TextUtils.isEmpty(s.toString())) {
				if (!s.toString().equals(mResult)) {
					mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", "")));
					editTextInput_prod.setText(mResult);
					editTextInput_prod.setSelection(mResult.length());
				}
			}
			// The last accepted text, which both checks above restore.
			mOldProd = editTextInput_prod.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Last accepted texts, used to roll a field back when an edit is rejected.
	 */
	private String mOldProd;
	private String mOldBad;
	private String mOldBadType;

	/**
	 * Applies the same checks as txtProdWatcher to the defect field. Here the old text is restored
	 * only when the alert's button is pressed. Formatting uses mDecimalFormat, which drops
	 * decimals, so "12.5" becomes "12".
	 */
	final private TextWatcher txtBadWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!mIsFocusBad) {
				return;
			}
			if (editTextInput_bad.getText().length() > 10) {
				AlertDialog ad = new AlertDialog.Builder(MESMenu2Act.this)
						.setTitle("확인")
						.setMessage("10자를 초과하여 입력할 수 없습니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										editTextInput_bad.setText(mOldBad);
									}
								}).show();
				return;
			}
			if (ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum())
					+ ViewUtil.parseDouble(editTextInput_bad,
							myapp.getQntDecNum()) > mArrList.get(mListCurPos).qty) {
				AlertDialog ad = new AlertDialog.Builder(MESMenu2Act.this)
						.setTitle("확인")
						.setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										editTextInput_bad.setText(mOldBad);
									}
								}).show();
				return;
			}
			if (!TextUtils.isEmpty(s.toString())) {
				if (!s.toString().equals(mResult)) {
					mResult = mDecimalFormat.format(Double
							.parseDouble(s.toString().replaceAll(",", "")));
					editTextInput_bad.setText(mResult);
					editTextInput_bad.setSelection(mResult.length());
				}
			}
			mOldBad = editTextInput_bad.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	
	/**
	 * Returns early when the list is empty or no row is selected. CTS_Dialog receives the
	 * position, type 1, the route and the item, and its result arrives as DIALOG_DEFAULT.
	 */
	private void ClickEvent() {
		// 작업 전(work_state 0)이면 시작시간을 백그라운드에서 기록한 뒤 입력 화면을 연다.

		if (mArrList.size() == 0)
			return;
		if (mListCurPos == -1)
			return;
		final Intent act = new Intent(this, CTS_Dialog.class);
		act.putExtra("position", mListCurPos);
		act.putExtra("type", 1);
		act.putExtra("mRoutseq", mRoutseq);
		final MESMenu2Item item = mArrList.get(mListCurPos);
		// For a row not yet started, the dialog opens only after the background update finishes,
		// whether or not it succeeded. The list item's start_dtm changes only on an "[ok]" reply.
		if (item.work_state == 0) {
			new MESMenu2Act.UpdateOrderState() {
				@Override
				protected void onPostExecute(String[] str) {
					try {
						if (str[0].startsWith("[ok]")) {// SUCCESS
							// str[2] is the full timestamp built in UpdateOrderState. This changes
							// the item object held in mArrList, so the row shows the new time
							// before the next reload.
							item.start_dtm = str[2];
						}
					} catch (Exception e) {
					}
					act.putExtra("MESMenu2Item", item);
					startActivityForResult(act, DIALOG_DEFAULT);
				}
			}.execute(item.result_midx);
			return;
		}
		act.putExtra("MESMenu2Item", item);
		this.startActivityForResult(act, DIALOG_DEFAULT);

	}
	
	/**
	 * Builds a local "yyyy-MM-dd HH:mm:ss" timestamp and marks the given result row as started:
	 * start_dt gets the first 10 characters (the date part), start_dtm gets the whole text, and
	 * work_state becomes 1. The server reply is returned in slot 0.
	 */
	private class UpdateOrderState extends AsyncTask<Integer, Void, String[]> {
		@Override
		protected String[] doInBackground(Integer... params) {
			String[] sRet = new String[3];
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formatDate = df.format(date);
			sRet[0] = WebUtil.getSqlExec("UPDATE prod_result AS p SET p.start_dt = '" + formatDate.substring(0, 10) + "', p.start_dtm = '"
					+ formatDate + "', p.work_state = 1 WHERE p.midx = " + params[0]);
			sRet[1] = formatDate.substring(0, 9);
			sRet[2] = formatDate;
			return sRet;
		}
	}

	/**
	 * Codes 0 and 1 hold a customer or product picked in a search screen, and reload on RESULT_OK.
	 * Code 3 holds the defect quantity from MESMenuPoorAct and is read without checking the result
	 * code, so data must be non-null. Codes 5 and 6 hold CTS_Dialog results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
				// The save_check_cust_name preference picks between the full company name and the
				// alias for display.
				if (mSharePref.getBoolean("save_check_cust_name", false)) {
					editTextInput_outcustomer.setText(mTblCust.compname);
				} else {
					editTextInput_outcustomer.setText(mTblCust.compalias);
				}
				queryList();
				
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				mEtxt_find_prodname.setText(((TblProd) data.getParcelableExtra("tblprod")).name);
				queryList();
			}
			break;
		case 3:
			editTextInput_bad.setText(String.valueOf(myapp.getQntFormat(data.getDoubleExtra("bad_qty",0))));
				break;

		case DIALOG_STARTDATE:

			try {
	            String start_dtm = data.getStringExtra("start_dtm");
	            String result_msg;
	            // get() waits for the background update to finish, so this case runs synchronously
	            // on the calling thread before it shows its toast.
	            String result  = new MESMenu2Act.DateTimeUpdateClass().execute(start_dtm).get();
	            if (result.startsWith("[ok]")) {// SUCCESS
	                result_msg = "지시 시작시간 업데이트 성공";
	                if (TextView_StartDtm != null){
	                    TextView_StartDtm.setText(start_dtm);
	                    mArrList.get(mListCurPos).start_dtm = start_dtm;
	                }
	            } else {// FAIL
	            	result_msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
	            }
	            MJToast.Show(getApplicationContext(), result_msg);
	        } catch (Exception e) {}
			
			// Reloads whether the update succeeded or not, so the list shows what the server
			// holds.
			queryList();
			break;
			
		case DIALOG_DEFAULT:
			try {
				// The toast appears only on RESULT_OK, but the list reloads for every result code.
				if (resultCode == RESULT_OK) {
					MJToast.Show(getApplicationContext(), "저장되었습니다.");
				}
				queryList();
			} catch (Exception e) {}
			break;
		}
	}
	
    /**
     * rout_code is computed when the task is constructed, as mRoutseq + 1: route 2 gives 3. For
     * route 4, onPreExecute brings it back to 4 and marks a split order as final (order_state "2",
     * last_yn "Y"). Each step's failure branch records mErrorPoint, calls remove for earlier steps
     * and returns false.
     */
    class SaveTask extends AsyncTask< Void, Void, Boolean > {
    	
    	boolean dataChanged = false;
        String sSQL1, sSQL2, sSQL3, sSQL4, sSQL5, sSQL6, sSQL8, sSQL8_0, sSQL8_1,sSQL8_2,sSQL8_3, sSQL8_0_0, sResult, sSQL_Error;
        int rout_code = (mRoutseq+1);
        String order_state = "1",last_yn = "N";
        
        @Override
        protected void onPreExecute() {
        	if(mRoutseq == 4){
        		rout_code--;
        		order_state = "2";
        		last_yn = "Y";
        	}
        	// The progress dialog is shown only when dataChanged is true; it starts out false.
        	if (dataChanged)
        		mProgDiag.show();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
        	// Routes below 4 first insert result rows for later routes at orderseq + 1. With
        	// cst_cutting_yn 1, a single open row (work_state 1) is written for the next route.
        	// Otherwise, a finished row is written for the next route and an open row for the
        	// route after it. For example, route 2 with orderseq 1 gives a finished row at seq 2
        	// with route 3, then an open row at seq 3 with route 4.
        	if(mRoutseq<4){
		        int orderseq = mArrList.get(mListCurPos).orderseq + 1;
	
		        if(mArrList.get(mListCurPos).cst_cutting_yn == 1) {
		            try {
		                sSQL2 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, "
		                        + "night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, "
		                        + "end_dtm, work_state, order_midx, data_creator, data_updater, data_created, data_updated)"
		                        + " values ('" + mArrList.get(mListCurPos).code + "', " + orderseq + ", " + rout_code + ", "
		                        + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode + ", '', '', 0, "
		                        + txtAmount_prod + ", 0, 0, 0, 0, SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '"
		                        + mArrList.get(mListCurPos).midx + "','" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
		                sResult = WebUtil.getSqlExec(sSQL2);
		            }catch (Exception e) {// ERROR
		                // When the call throws and sResult lacks an "[ok]" prefix, the step label
		                // is stored and the task returns false with no rollback, because nothing
		                // was written before this step.
		                if (sResult.startsWith("[ok]")) {// SUCCESS
		                } else {// FAIL
		                    mErrorPoint = "컷팅 실적등록 실패";
		                    return false;
		                }
		            }
		        }
		        else{
		            try {
		                // This finished row copies txtAmount_prod into both the ordered and
		                // produced quantities, sets work_state 2, and carries a fixed remark
		                // saying it was entered automatically for a product excluded from cutting.
		                sSQL2 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, "
		                        + "night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, "
		                        + "end_dtm, work_state, remark, order_midx, data_creator, data_updater, data_created, data_updated)"
		                        + " values ('" + mArrList.get(mListCurPos).code + "', " + orderseq + ", " + rout_code + ", "
		                        + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode + ", '', '', 0, "
		                        + txtAmount_prod + ", " + txtAmount_prod + ", 0, 0, 0, SUBSTRING(NOW(),1,10), now(), SUBSTRING(NOW(),1,10), "
		                        + "now(), '2', '컷팅제외상품자동입력', '" + mArrList.get(mListCurPos).midx + "','"  + myapp.getEmpCode() 
		                        + "','"+ myapp.getEmpCode()  + "', now(), now())";
		                sResult = WebUtil.getSqlExec(sSQL2);
		            }catch (Exception e) {// ERROR
		                if (sResult.startsWith("[ok]")) {// SUCCESS
		                } else {// FAIL
		                    mErrorPoint = "컷팅 실적등록 실패";
		                    return false;
		                }
		            }
		        				  
		            try {
		                sSQL3 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, "
		                        + "night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, "
		                        + "end_dtm, work_state, order_midx, data_creator, data_updater, data_created, data_updated)"
		                        + " values ('" + mArrList.get(mListCurPos).code + "', " + (orderseq + 1) + ", " + (rout_code + 1) + ", "
		                        + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode + ", '', '', 0, "
		                        + txtAmount_prod + ", 0, 0, 0, 0, SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '"
		                        + mArrList.get(mListCurPos).midx + "','"  + myapp.getEmpCode() + "','"+ myapp.getEmpCode()  + "', now(), now())";
		                sResult = WebUtil.getSqlExec(sSQL3);
		            }catch (Exception e) {// ERROR
		                if (sResult.startsWith("[ok]")) {// SUCCESS
		                } else {// FAIL
		                    mErrorPoint = "검사 실적등록 실패";
							// Both rows for later routes were written by this point; this rollback
							// removes only the cutting-result rows.
							remove("컷팅 실적등록 복구");

		                    return false;
		                }
		            }
		            
		        }
	    	}
	    	    		    		    	 
		    	// Closes the current route's row, matched by order number, rout_code equal to
		    	// mRoutseq and order midx. It sets work_state 2, the produced, defect and
		    	// remaining quantities, the loss weight and the end time.
		    	try {
    	 			sSQL4 = "update prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode() + "', work_state = '2', prod_qty = '"+ escapeSql(txtAmount_prod)
    	 						+"', bad_qty = '"+ escapeSql(txtAmount_bad) +"', stay_qty = '"+ mStay + "', los_weight = '"+ escapeSql(txtAmount_los_weight) + "', end_dt = SUBSTRING(NOW(),1,10), end_dtm = now() " +
    	 						"where order_no = '" + mArrList.get(mListCurPos).code + "' AND rout_code = '"+mRoutseq+"' AND order_midx = "+ mArrList.get(mListCurPos).midx;
		    		sResult = WebUtil.getSqlExec(sSQL4);
		    	} catch (Exception e) {// ERROR
		    		if (sResult.startsWith("[ok]")) {// SUCCESS
		    		} else {// FAIL
		    			mErrorPoint = "디핑 실적수정 실패";
		    			// Rollback covers the rows written before this step: the cutting-result
		    			// rows in both branches, and also the inspection-result rows when the
		    			// product was not excluded from cutting.
		    			if(mArrList.get(mListCurPos).cst_cutting_yn == 1){
		    				remove("컷팅 실적등록 복구");
		    			}else{
		    				remove("컷팅 실적등록 복구");
		    				remove("검사 실적등록 복구");
		    			}
						return false;
		    		}
		    	}

    	// Writes the remaining quantity as a new work order. The highest orderseq is read, an
    	// order is inserted at that value plus one (for example 3 gives 4) with order_qty mStay,
    	// its midx is read back, and an open route-2 result row is linked to it. order_dt takes
    	// the first 10 characters of the order code.
    	if (mStay > 0) {
			    String maxOrderseq = "";
			    try {
			    	sSQL8_0_0 = "SELECT MAX(orderseq) FROM prod_order "
			                + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'";
			    	maxOrderseq = WebUtil.getSqlResultString(sSQL8_0_0);
			    } catch (Exception e) {// ERROR
			        if (TextUtils.isEmpty(maxOrderseq)) {// FAIL
			            mErrorPoint = "작업지시번호 조회 실패";
		    			if(mArrList.get(mListCurPos).cst_cutting_yn == 1){
		    				remove("컷팅 실적등록 복구");
		    				remove("디핑 실적수정 복구");
		    			}else{
		    				remove("컷팅 실적등록 복구");
		    				remove("검사 실적등록 복구");
		    				remove("디핑 실적수정 복구");
		    			}
			            return false;
			        }
			    }
			    try {
			    	sSQL8 = "INSERT INTO prod_order (order_no, order_num, orderseq, rout_code, equip_code, code, "
			    			+ "order_dt, order_qty, order_state, confirm_yn, last_yn, "
			    			+ "remark, plan_midx, plan_hour_s, plan_hour_e, data_creator, data_updater, data_created, data_updated)"
			    				
			    			+ " values ('" + mArrList.get(mListCurPos).code + "', " +mArrList.get(mListCurPos).order_num + ", "
			    			+ (Integer.valueOf(maxOrderseq) + 1) + ", " + rout_code + ", " + mArrList.get(mListCurPos).ecode + ", "
			    			+ mArrList.get(mListCurPos).pcode + ", '" + mArrList.get(mListCurPos).code.substring(0, 10) + "', "
			    			+ mStay + ", '"+order_state+"', 'Y', '"+last_yn+"', '', "
			    			+ mArrList.get(mListCurPos).plan_midx + ", '"+ mArrList.get(mListCurPos).plan_hour_s +"', '" + mArrList.get(mListCurPos).plan_hour_e + "', '"
			    			+ myapp.getEmpCode() + "', '"+ myapp.getEmpCode()  + "', now(), now())";
			    	sResult = WebUtil.getSqlExec(sSQL8);
			    }catch (Exception e) {// ERROR

			        if (sResult.startsWith("[ok]")) {// SUCCESS
			        } else {// FAIL
			            mErrorPoint = "분할처리 작업지시 등록 실패";
		    			if(mArrList.get(mListCurPos).cst_cutting_yn == 1){
		    				remove("컷팅 실적등록 복구");
		    				remove("디핑 실적수정 복구");

		    				
		    			}else{
		    				remove("컷팅 실적등록 복구");
		    				remove("검사 실적등록 복구");
		    				remove("디핑 실적수정 복구");
		    			}
			            return false;
			        }
			    }
			    String orderMidx = "";
			    try {
			    	sSQL8_0 = "SELECT midx FROM prod_order "
			    			+ " WHERE order_no = '" + mArrList.get(mListCurPos).code + "' AND orderseq = "+ (Integer.valueOf(maxOrderseq) + 1);
			    	orderMidx = WebUtil.getSqlResultString(sSQL8_0);
			    } catch (Exception e) {// ERROR
			        if (TextUtils.isEmpty(orderMidx)) {// FAIL
			            mErrorPoint = "작업지시 고유번호 조회 실패";
			            if(mArrList.get(mListCurPos).cst_cutting_yn == 1){
		    				remove("컷팅 실적등록 복구");
		    				remove("디핑 실적수정 복구");
			    			remove(maxOrderseq+"1");			    				
		    			}else{
			    				remove("컷팅 실적등록 복구");
			    				remove("검사 실적등록 복구");
			    				remove("디핑 실적수정 복구");
			    				remove(maxOrderseq+"1");						    				
		    			}

			            return false;
			        }
			    }
			    try {
			    	// The result row for the new order always uses orderseq 1 and route 2,
			    	// whatever route is being saved.
			    	sSQL8_1 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, "
			                + "night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, "
			                + "end_dtm, work_state, order_midx, data_creator, data_updater, data_created, data_updated) "
			                + "values ('" + mArrList.get(mListCurPos).code + "', 1, 2, " + mArrList.get(mListCurPos).ecode + ", "
			                + mArrList.get(mListCurPos).pcode + ", '', '', 0, " + mStay
			                + ", 0, 0, 0, 0, SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '"
			                + orderMidx +  "','"+ myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
			    	sResult = WebUtil.getSqlExec(sSQL8_1);
			    }catch (Exception e) {// ERROR

			        if (sResult.startsWith("[ok]")) {// SUCCESS
			        } else {// FAIL
			            mErrorPoint = "분할처리 생산실적 등록 실패";
			            if(mArrList.get(mListCurPos).cst_cutting_yn == 1){
			    				remove("컷팅 실적등록 복구");
			    				remove("디핑 실적수정 복구");
				    			remove(maxOrderseq+"1");
			    			}else{
			    				remove("컷팅 실적등록 복구");
			    				remove("검사 실적등록 복구");
			    				remove("디핑 실적수정 복구");
				    			remove(maxOrderseq+"1");
			    			}

			            return false;
			        }
			    }
			    
        	}

          
            return true;
        }
        
        /**
         * On failure, an alert shows the stored step label; on success, a toast appears and the
         * list reloads.
         */
        @Override
        protected void onPostExecute(Boolean result) {
        	if (mProgDiag != null && mProgDiag.isShowing())
        		mProgDiag.dismiss();
    		if (!result) {
				new AlertDialog.Builder(MESMenu2Act.this)
						.setTitle("알림")
						.setMessage(mErrorPoint + "에서 오류발생")
						.setPositiveButton("확인", null)
						.show();
                return;
            }
			MJToast.Show(getApplicationContext(), "저장되었습니다.");
			queryList();
            return;
        }
    }//SaveTask
    
	/**
	 * Reads year, month and day from fixed positions in the button text. The month has 1
	 * subtracted because DatePickerDialog counts months from zero.
	 */
	private void callDatePicker(Button btn_clicked) {
		String strDate = btn_clicked.getText().toString();
		int yy = Integer.parseInt(strDate.substring(0, 4));
		int mm = Integer.parseInt(strDate.substring(5, 7)) - 1;
		int dd = Integer.parseInt(strDate.substring(8, 10));
		mBtnClickedDate = btn_clicked;
		new DatePickerDialog(this, mDateSetListener, yy, mm, dd).show();
	}
	
	final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			// Adds the month offset back and zero-pads, so month index 2 and day 5 become
			// "-03-05", with the year padded to four digits.
			String newDt = String.format("%04d-%02d-%02d", yy, mm + 1, dd);
			mBtnClickedDate.setText(newDt);
		}
	};

	// SQL 문자열 리터럴에 넣을 값의 역슬래시와 따옴표를 이스케이프한다.
	private static String escapeSql(String value) {
		// For example "it's" becomes "it''s" and a single backslash becomes two. A null value
		// throws NullPointerException.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
    /**
     * Joins prod_result with the prod_order rows whose plan date lies between the two date
     * buttons, and with product, product detail and equipment. Rows with work_state 2 are left
     * out, and the result is limited to the app's office code and the current route. Parsed rows
     * collect in mNewList and replace the list on the UI thread.
     */
    private class LoadTask extends AsyncTask<String, Void, Boolean> {
        private String m_date;
        /**
         * Filled in the background and copied into mArrList in onPostExecute, so the list the
         * adapter reads changes only there.
         */
        private final ArrayList<MESMenu2Item> mNewList = new ArrayList<MESMenu2Item>();
        @Override
        protected void onPreExecute() {
            if (mProgDiag != null) {
                mProgDiag.show();
            }
        }
        
        @Override
        protected Boolean doInBackground(String... query) {
        	JSONArray arrList;
        	
        	String dateFrom = mBtnDate1.getText().toString();
            String dateTo = mBtnDate2.getText().toString();
            String prodname = mEtxt_find_prodname.getText().toString();
             String sSQL = "SELECT a.order_no AS code, p.code AS pcode, p.name AS prodname, p.norm AS prodnorm"
        			+", a.equip_code AS ecode, a.order_qty AS order_qty, b.order_qty AS qty, a.midx, b.orderseq, b.midx AS result_midx"
        			+", a.data_created, a.order_num, a.orderseq AS orderLOT_seq, a.plan_midx, a.plan_hour_s, a.plan_hour_e"
        			+", e.equip_name, p.cst_cutting_yn, b.out_qty, b.bad_qty, b.start_dtm, b.work_state, a.order_state, b.rout_code"
        			+", b.los_weight"
        			+ " FROM prod_result AS b "
        			+ " INNER JOIN"
        			+ " (" 
        			+ " SELECT s.*" 
        			+ " FROM prod_order AS s"
        			+ " INNER JOIN prodplan_mmdd AS pm ON s.plan_midx = pm.midx"
        			+ " WHERE"
        			+ " pm.plandate >= '"+dateFrom+"'"
        			+ " AND pm.plandate <= '" +dateTo+"'"
        			+ " )"
        			+ " AS a ON b.order_no = a.order_no"
        			+ " INNER JOIN product_m AS p ON a.code = p.code"
        			+ " INNER JOIN product_d AS pd ON p.code = pd.pcode"
        			+ " INNER JOIN equip AS e ON a.equip_code = e.equip_code"
        			+ " WHERE b.order_midx = a.midx AND b.work_state <> 2";
           // The office code and the route number are added as unquoted numbers.
           sSQL += " AND pd.ocode = " + myapp.getOfcCode()
           +" AND b.rout_code = " + mRoutseq;
            
            // Both barcode parts are compared as quoted strings. The product name must match
            // exactly, not as a partial match.
            if (mBarcodeOrderno != "") {
                sSQL += " AND a.order_no = '" + escapeSql(mBarcodeOrderno) + "'";
                sSQL += " AND a.orderseq = '" + escapeSql(mBarcodeOrderseq) + "'";
            }
            if (prodname.length() > 0) {
                sSQL += " AND p.name = '" + escapeSql(prodname) + "'";
            }
            arrList = WebUtil.getJSArraySQL(sSQL);
            // A null response returns false with mNewList empty. onPostExecute does not read the
            // result, so the list clears and the empty-result toast appears.
            if (arrList == null)
                return false;
            for (int i = 0; i < arrList.length(); i++) {
                try {
                    JSONObject json = arrList.getJSONObject(i);
                    // The argument order must match the MESMenu2Item constructor. The literal 0
                    // and "" fill two positions that do not come from the query.
                    MESMenu2Item arr = new MESMenu2Item(
                    		json.getString("code"),
                            json.getInt("order_num"),
                            json.getInt("orderLOT_seq"),
                            json.getString("pcode"),
                            json.getString("prodname"),
                            json.getString("prodnorm"),
                            json.getString("ecode"),
                            json.getString("equip_name"),
                            json.getDouble("qty"),
                             json.getDouble("order_qty"),
                              json.getDouble("out_qty"),
                               json.getDouble("bad_qty"),
                            json.getInt("plan_midx"),
                            json.getString("plan_hour_s"),
                            json.getString("plan_hour_e"),
                            json.getInt("midx"),
                            json.getInt("orderseq"),
                            json.getInt("result_midx"),
                            json.getString("data_created"),
                            json.getInt("cst_cutting_yn"), 0, "",
                            json.getString("start_dtm"),
                            json.getInt("work_state"),
                            json.getInt("rout_code"),
                            json.getDouble("los_weight")
							);
                    mNewList.add(arr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(),"통신오류!\n" + e.getMessage());
                    // A JSON error stops parsing at that row; rows parsed before it are still
                    // shown.
                    break;
                }
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            mArrList.clear();
            mArrList.addAll(mNewList);
            try {
                if (mProgDiag != null) {
                    mProgDiag.dismiss();
                }
            } catch (Exception e) {
            }
            if (mArrList.size()==0) {
                MJToast.Show(getApplicationContext(),"해당 내역이 한건도 없습니다.");
            }
            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = true;
            // After a barcode load, the first row is selected and opened at once. The order number
            // is then cleared, so the next reload is no longer filtered by barcode.
            if (mBarcodeOrderno != "") {
                mListCurPos = 0;
                ClickEvent();
                mBarcodeOrderno = "";
            }
        }
    }	
    
    /**
     * Sets start_dtm on the selected row, matched by result midx and orderseq. mListCurPos is read
     * when the task runs, and the raw server reply is returned for the "[ok]" check.
     */
    class DateTimeUpdateClass extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String strQuery = "UPDATE prod_result AS s SET s.start_dtm = '" + escapeSql(params[0])
                    + "' WHERE s.midx = " + mArrList.get(mListCurPos).result_midx
                    + " AND s.orderseq = " + mArrList.get(mListCurPos).orderseq;
           String sResult = WebUtil.getSqlExec(strQuery);
            return sResult;
        }
    }
    
    final void startActOnFindProd() {
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", 1);
        // The reorder flag brings an existing product-search screen to the front instead of
        // opening a new one; its result returns as request code 1.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }
    
    /**
     * Passes the selected row's fields to the defect screen, whose result returns as request code
     * 3. ecode and pcode are parsed with Integer.valueOf, so they must be numeric text.
     */
    final void startActOnFindPoor() {
        Intent intent = new Intent(this, MESMenuPoorAct.class);
        intent.putExtra("order_no", mArrList.get(mListCurPos).code);
        intent.putExtra("order_num", mArrList.get(mListCurPos).order_num);
        intent.putExtra("orderLOT_seq", mArrList.get(mListCurPos).orderLOT_seq);
        intent.putExtra("midx", mArrList.get(mListCurPos).midx);
        intent.putExtra("result_midx", mArrList.get(mListCurPos).result_midx);
        
        intent.putExtra("ecode", Integer.valueOf(mArrList.get(mListCurPos).ecode));
        intent.putExtra("equip_name", mArrList.get(mListCurPos).equip_name);
        intent.putExtra("pcode", Integer.valueOf(mArrList.get(mListCurPos).pcode));
        intent.putExtra("prodname", mArrList.get(mListCurPos).prodName);
        intent.putExtra("prodnorm", mArrList.get(mListCurPos).prodNorm);

        intent.putExtra("qty", mArrList.get(mListCurPos).qty);
        intent.putExtra("out_qty", mArrList.get(mListCurPos).out_qty);
        intent.putExtra("bad_qty", mArrList.get(mListCurPos).bad_qty);
        intent.putExtra("plan_midx", mArrList.get(mListCurPos).plan_midx);
        intent.putExtra("plan_hour_s", mArrList.get(mListCurPos).plan_hour_s);
        intent.putExtra("plan_hour_e", mArrList.get(mListCurPos).plan_hour_e);
        // prod_qty is sent only when the production field has text. Commas are removed first, so
        // "1,250" becomes 1250.0.
        if (!editTextInput_prod.getText().toString().equals("")) {
            intent.putExtra("prod_qty", Double.valueOf(editTextInput_prod.getText().toString().replace(",", "")));
        }
        startActivityForResult(intent, 3);
    }
    
    /** SaveTask 오류 시 앞서 저장된 데이터를 되돌린다.
     * @param sType 복구 항목 이름, 그 밖의 값은 삭제할 작업지시 순번
     * */    
    private void remove(String sType) {
        // Each case sends one statement. The cutting and inspection cases delete this order's
        // result rows at orderseq 1 and 2. The dipping case resets the route-2 row to open with
        // zero quantities. The stock cases adjust or delete stock_current. Any other value is used
        // as the orderseq of the prod_order row to delete. Only an exception leads to a toast; the
        // reply text is not checked.
        switch(sType)
        {
	        case "컷팅 실적등록 복구":
	            try {
	                WebUtil.getSqlExec("DELETE FROM prod_result WHERE order_midx = " + mArrList.get(mListCurPos).midx
	                        + " AND order_no = '" + mArrList.get(mListCurPos).code + "' AND orderseq = 1");  
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "컷팅 실적등록 복구 실패");
	            }	
	            break;
	            
	        case "디핑 실적수정 복구":
	            try {
	                WebUtil.getSqlExec("UPDATE prod_result SET data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', "
	                        + "work_state = '1', prod_qty = 0, bad_qty = 0, stay_qty = 0, los_weight = 0, end_dt = '', end_dtm = NULL WHERE "
	                        + "order_no = '" + mArrList.get(mListCurPos).code + "' AND rout_code = 2 "
	                        + "AND order_midx = " + mArrList.get(mListCurPos).midx);	
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "디핑 실적수정 복구 실패");
	            }	
	            break;            
	            
	        case "검사 실적등록 복구":
	            try {
	                WebUtil.getSqlExec("DELETE FROM prod_result WHERE order_midx = " + mArrList.get(mListCurPos).midx
	                        + " AND order_no = '" + mArrList.get(mListCurPos).code + "' AND orderseq = 2");  
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "검사 실적등록 복구 실패");
	            }	
	            break;

	        case "재고 수정 복구":
	            try {
	                WebUtil.getSqlExec("UPDATE stock_current SET qty = qty - " + txtAmount_prod
	                        + " WHERE pcode = " + mArrList.get(mListCurPos).pcode
	                        + " AND ocode = " + myapp.getOfcCode() + " AND scode = 1");  
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "재고 수정 복구 실패");
	            }			
	            break;
	            
	        case "재고 등록 복구":
	            try {
	                WebUtil.getSqlExec("DELETE FROM stock_current WHERE pcode = " + mArrList.get(mListCurPos).pcode
	                        + " AND ocode = "+ myapp.getOfcCode() + " AND scode = 1 AND scode = " + txtAmount_prod);  
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "재고 등록 복구 실패");
	            }
	            break;

	        default:
	            try {
	                WebUtil.getSqlExec("DELETE FROM prod_order WHERE order_no = '" + mArrList.get(mListCurPos).code
	                        + "' AND orderseq = " + sType);  
	            } catch (Exception e) {
	                MJToast.Show(getApplicationContext(), "분할처리 작업지시 등록 복구 실패");
	            }	
	            break;

        }
    }
}//Activity
