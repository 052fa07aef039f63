/*
 * Lists production result rows with work_state 1 for one process step. It opens a result-entry
 * dialog for a chosen row and saves results, stock and split orders by sending SQL text through
 * WebUtil. onCreate reads the step from the intent, sets both dates to today and runs LoadTask,
 * which fills mArrList. A row click sets mListCurPos, and the dialogs, watchers, SaveTask and the
 * remove helper all index into the list with it. A barcode scan narrows the next load to one order
 * and opens its first row. SaveTask closes the selected result row, updates stock and order state
 * on step 4, and inserts a split order when quantity is left over.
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

import co.briberix.jego3s.CST.adapter.MESMenu2Item;
import co.briberix.jego3s.CST.adapter.MESMenu2_3Adt;
import co.briberix.jego3s.CST.dialog.CTS_Dialog;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MESMenu2_3Act extends Jego3SAppCompatActivity {
    private Button mbtn_result;
    private Button mbtn_query;
    private MyApp myapp;
    private ListView mLstvMain;
    /**
     * Index into mArrList of the selected row. It is -1 until a row is clicked, or until a barcode
     * load selects row 0. Every method that touches the selected order reads it, so it must be
     * valid before any of them runs.
     */
    int mListCurPos = -1;
    /**
     * This backing list is shared with the adapter. LoadTask replaces its contents rather than the
     * list object, so the adapter keeps seeing the same instance.
     */
    ArrayList<MESMenu2Item> mArrList;
    private SharedPreferences mSharePref;
    private TblCust mTblCust;
    private ProgressDialog mProgDiag;
    
    private View mView;
    
    
    private boolean mOnScrollFlag;
    private Toolbar mTopToolbar;
    private MESMenu2_3Adt mListAdapt;
    
    /**
     * Process step code, one more than the intent's "mRoutseq" extra. It picks the toolbar title
     * (2, 3 or 4) and is compared with prod_result.rout_code in the list query and in the SaveTask
     * update.
     */
    private int mRoutseq;
    private Button mBtnDate1;
    private Button mBtnDate2;
    private EditText mEtxt_find_prodname;
    /**
     * Non-empty only between a barcode scan and the end of the load it triggers. While it is set,
     * the list query filters by order number and sequence instead of by the date range.
     */
    private String mBarcodeOrderno = "";
    private String mBarcodeOrderseq = "";
    /**
     * Last accepted text of the produced field. txtProdWatcher restores it when an edit is
     * rejected.
     */
    private String mOldProd;
    /**
     * Last accepted text of the bad field. txtBadWatcher restores it when the user dismisses a
     * rejection dialog.
     */
    private String mOldBad;
    
    private EditText editTextInput_wait;
    private Button ButtonUpdateTime;
    private TextView TextView_Orderno;
    private TextView TextView_Pname;
    private TextView TextView_Pnorm;
    private TextView TextView_Ordqty;
    TextView TextView_StartDtm;
    
    /**
     * Read by ConfirmClickListener and startActOnFindPoor. txtProdWatcher reformats its text as
     * the user types.
     */
    EditText editTextInput_prod;
    /**
     * Read by ConfirmClickListener. Request code 3 results write a returned bad quantity into it.
     */
    EditText editTextInput_bad;
    /**
     * Comma-free quantity strings set by ConfirmClickListener, with "0" for empty input. They are
     * concatenated directly into SaveTask's SQL and the stock rollback.
     */
    String txtAmount_prod, txtAmount_bad;
    /**
     * The two text watchers act only while their flag is true.
     */
    boolean mIsFocusProd = false, mIsFocusBad = false;
    private boolean mIsFocusBadType = false;
    /**
     * Quantity to split off: ordered minus produced minus bad, set by ConfirmClickListener. A
     * value of 0 means SaveTask skips the split-order branch.
     */
    int mStay = 0;
    /**
     * Last text a watcher wrote back into its field. It is compared with the incoming text so that
     * the watcher's own setText does not trigger another reformat. Both watchers share it.
     */
    private String mResult="";
    /**
     * MAX(midx)+1 of makelist_m, computed on step 4 of SaveTask. Rollback reads it to decide which
     * makelist_m row to delete.
     */
    private int mINewMidx;
    
    /**
     * Date button whose picker is open, so the single shared date listener knows which button to
     * update.
     */
    private Button mBtnClickedDate;
    /**
     * Label of the SaveTask step that failed. It is inserted into the error dialog shown by
     * onPostExecute.
     */
    private String mErrorPoint;
    private String mOldBadType;
    
    /**
     * Request code for the start-time dialog. Its result runs DateTimeUpdateClass in
     * onActivityResult.
     */
    private final int DIALOG_STARTDATE = 5;
    /**
     * Request code for CTS_Dialog, launched by ClickEvent. RESULT_OK reloads the list.
     */
    private final int DIALOG_DEFAULT = 6;
    
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivityCommon looks up views by id.
        setContentView(R.layout.mes_menu2_new3);
        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }
        // Toolbar setup runs after initGetIntent so that mRoutseq is known when the title is
        // chosen.
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        
        // Any step other than 2, 3 or 4 keeps the toolbar's default title.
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
		default:
			break;
        }
        
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        
        // A tap on the right-hand drawable of the product-name field opens the product search. Its
        // result returns under request code 1 and fills this field.
        DrawableClickListener.RightDrawableClickListener drawableClick = new DrawableClickListener.RightDrawableClickListener(
                mEtxt_find_prodname) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        };
        mEtxt_find_prodname.setOnTouchListener(drawableClick);
        // Both range buttons start at today, so the first load covers one day. LoadTask reads
        // these button texts itself.
        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());
        queryList();
    }
    
    /**
     * Activity 공통 초기화
     */
    private void initActivityCommon() {
        // myapp must be set before initViews, because the adapter constructor receives it.
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mbtn_result = (Button) findViewById(R.id.btn_ord_result);
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        mEtxt_find_prodname = (EditText) findViewById(R.id.etxt_find_prodname);
        mbtn_query = (Button) findViewById(R.id.btn_query);
        // Progress dialog shown and dismissed by SaveTask.
        mProgDiag = ViewUtil.getProgDialog(this);
        // All clickable views share mOnClick_New, which dispatches on the view id.
        mbtn_result.setOnClickListener(mOnClick_New);
        mBtnDate1.setOnClickListener(mOnClick_New);
        mBtnDate2.setOnClickListener(mOnClick_New);
        mEtxt_find_prodname.setOnClickListener(mOnClick_New);
        mbtn_query.setOnClickListener(mOnClick_New);
        initViews();
    }
    
    /**
     * ListView 등 초기화
     */
    private void initViews() {
        mOnScrollFlag = true;
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<>();
        // The adapter is given mArrList itself, so LoadTask refreshes the screen by changing that
        // list and calling notifyDataSetChanged.
        mListAdapt = new MESMenu2_3Adt(this, R.layout.mes_main_row3, mArrList, myapp);

        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
    }
    
    /**
     * Handles broadcasts on the scanner action registered in onResume. It dispatches on the
     * "msgwhat" extra and reads the matching payload extra into a local.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    int nbytes = intent.getIntExtra("msgarg1", 0);
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String errmsg = intent.getStringExtra("msgdata");
                    break;
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no employee code is set. Every write in SaveTask and remove
        // stores that code as data_creator or data_updater.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
        // Scanner setup depends on the device name and the configured scanner kind. For one kind
        // the activity registers itself and its name on a static helper class. Otherwise it
        // registers mScannerReceiver for the broadcast action.
        if (myapp.isUseScanner()) {
            try {
                // The device name is filled in on first use so the contains checks below have text
                // to test.
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();
                
                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        MyApp.mXPDAScanner.InitObject();
                        XPDAScannerProcess.mMESMenu2_3Act = this;
                        XPDAScannerProcess.mActivityName = "mMESMenu2_3Act";
                    } else {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("kr.co.mijinsoft.jego1.scanner");
                        registerReceiver(mScannerReceiver, filter);
                    }
                }
                
                else if (myapp.getDeviceName().toLowerCase().contains("pm90") && myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mMESMenu2_3Act = this;
                    PM90ScannerUtill.mActivityName = "mMESMenu2_3Act";
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Called with raw barcode text. The text is split at underscores: "AB12_L3" gives order number
     * "AB12" and sequence "3" after every "L" is removed. Text without an underscore leaves the
     * sequence empty. The list is cleared before the filtered load refills it.
     */
    public void ReadBarCodeData(String context) {
        
        if (context == null) return;
        mArrList.clear();
        String[] str = context.split("_");
        mBarcodeOrderno = str[0];
        mBarcodeOrderseq = str.length > 1 ? str[1].replace("L", "") : "";

        queryList();
    }
    
    private boolean initGetIntent() {
        Intent ii = getIntent();
        // The extra is offset by one: an extra of 1 selects step 2, and a missing extra gives -1 +
        // 1 = 0.
        mRoutseq = ii.getIntExtra("mRoutseq", -1) + 1;
        return true;
    }
    
    /**
     * 목록 조회 쿼리 수행
     */
    private void queryList() {
        // LoadTask reads the date buttons, the product field and the barcode fields itself, so
        // callers only set those before calling this.
        new LoadTask().execute();
    }
    
    /**
     * SQL 문자열 리터럴용 이스케이프
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) return "";
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * 생산실적 팝업창 실행
     */
    private void ClickEvent() {
        
        // Does nothing when the list is empty or no row is selected, so the item fetched below is
        // always valid.
        if (mArrList.size() == 0) return;
        if (mListCurPos == -1) return;
        
        // Opens the result-entry dialog with the selected item, its index, type 1 and the step.
        // RESULT_OK returns under DIALOG_DEFAULT and reloads the list.
        Intent intent = new Intent(this, CTS_Dialog.class);
        intent.putExtra("MESMenu2Item", mArrList.get(mListCurPos));
        intent.putExtra("position", mListCurPos);
        intent.putExtra("type", 1);
        intent.putExtra("mRoutseq", mRoutseq);
        startActivityForResult(intent, DIALOG_DEFAULT);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 returns a customer parcel, which is stored in mTblCust before
            // reloading.
            case 0:
                if (resultCode == RESULT_OK) {
                    mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
                    queryList();
                }
                break;
            // Product search result: the product name is put into the filter field. LoadTask then
            // matches p.name against it exactly.
            case 1:
                if (resultCode == RESULT_OK) {
                    mEtxt_find_prodname.setText(((TblProd) data.getParcelableExtra("tblprod")).name);
                    queryList();
                }
                break;
            
            // Result of the defect-code screen started by startActOnFindPoor. The returned
            // bad_qty, defaulting to 0, is formatted into the bad field and the list is reloaded.
            case 3:
                if (resultCode == RESULT_OK) {
                    editTextInput_bad.setText(String.valueOf(myapp.getQntFormat(data.getDoubleExtra("bad_qty", 0))));
                    queryList();
                }
                break;
            
            case DIALOG_STARTDATE:
                try {
                    if (resultCode == RESULT_OK) {
                        
                        String Get_start_dtm = data.getStringExtra("start_dtm");
                        // Runs the start-time update in the background but waits on get() for its
                        // result string before continuing.
                        String result = new DateTimeUpdateClass().execute(Get_start_dtm).get();
                        String msg;
                        // An "[ok]" prefix is how WebUtil.getSqlExec results are judged successful
                        // throughout this class. On success the visible start time and the cached
                        // item are both updated, so the row shows the new value without a reload.
                        if (result.startsWith("[ok]")) {
                            msg = "지시 시작시간 업데이트 성공";
                            
                            if (TextView_StartDtm != null) {
                                TextView_StartDtm.setText(Get_start_dtm);
                                mArrList.get(mListCurPos).start_dtm = Get_start_dtm;
                            }
                        } else {
                            msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
                        }
                        
                        MJToast.Show(getApplicationContext(), msg);
                    }
                } catch (Exception e) {}
                
                break;
            
            case DIALOG_DEFAULT:
                try {
                    if (resultCode == RESULT_OK) {
                        MJToast.Show(getApplicationContext(), "저장되었습니다.");
                        queryList();
                    }
                } catch (Exception e) {
                }
                break;
        
        }
    }
    
    /**
     * 날짜 Picker 호출
     *
     * @param targetButton 선택한 버튼(대상)
     */
    private void callDatePicker(Button targetButton) {
        // Expects button text in yyyy-MM-dd form, as written by mDateSetListener. Characters 0-3
        // are the year, 5-6 the month and 8-9 the day.
        String strListDate = targetButton.getText().toString();
        int year = Integer.parseInt(strListDate.substring(0, 4));
        // DatePickerDialog takes a zero-based month, so "03" becomes 2.
        int month = Integer.parseInt(strListDate.substring(5, 7)) - 1;
        int day = Integer.parseInt(strListDate.substring(8, 10));
        // Stored so that mDateSetListener writes the picked date back to the button that opened
        // the picker.
        mBtnClickedDate = targetButton;
        DatePickerDialog datePicker = new DatePickerDialog(this, mDateSetListener, year, month, day);
        datePicker.show();
    }
    
    /**
     * 날짜 Picker 리스너
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Adds 1 back to the zero-based month and zero-pads the fields, so month index 2 and
            // day 7 end in "-03-07". Only the button text changes; the list reloads when the query
            // button is pressed.
            String strDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mBtnClickedDate.setText(strDate);
        }
    };
    
    /**
     * 버튼 클릭 리스너
     */
    View.OnClickListener mOnClick_New = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_query:
                    queryList();
                    break;
                case R.id.btn_ord_result:
                    ClickEvent();
                    break;
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);
                    break;
                // Opens the defect-code screen for the selected row. startActOnFindPoor indexes
                // mArrList, so a row must already be selected.
                case R.id.etxt_check_badqty:
                    startActOnFindPoor();
                    
                    break;
            }
        }
    };
    
    /**
     * 실적수량 입력 감시 (10자 제한, 지시수량 초과 확인, 수량 형식 적용)
     */
    TextWatcher txtProdWatcher = new TextWatcher() {
        // Works only while mIsFocusProd is true. It rejects text longer than 10 characters, or a
        // produced-plus-bad total above the selected row's qty, by restoring mOldProd. Otherwise
        // it reformats the text with getQntFormat. Its own setText calls re-enter this method; the
        // mResult comparison ends that loop once the formatted text comes back unchanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsFocusProd) {
                if (editTextInput_prod.getText().length() > 10) {
                    new AlertDialog.Builder(MESMenu2_3Act.this)
                            .setTitle("확인")
                            .setMessage("10자를 초과하여 입력할 수 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    // The restore runs right away, before the user dismisses the dialog. The
                    // restored text re-enters this watcher and is accepted.
                    editTextInput_prod.setText(mOldProd);
                    return;
                }
                // Both fields are parsed with the app's decimal count and compared with the qty of
                // the row at mListCurPos, so a row must be selected before typing.
                if (ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum())
                        + ViewUtil.parseDouble(editTextInput_bad, myapp.getQntDecNum())
                        > mArrList.get(mListCurPos).qty) {
                    new AlertDialog.Builder(MESMenu2_3Act.this)
                            .setTitle("확인")
                            .setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    editTextInput_prod.setText(mOldProd);
                    return;
                }
                // Skips empty text and text this watcher just wrote. Commas are removed before
                // parsing so that formatted text can be parsed again.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult)) {
                    mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", "")));
                    editTextInput_prod.setText(mResult);
                    editTextInput_prod.setSelection(mResult.length());
                }
                // Records the accepted text for the next rejection to fall back to.
                mOldProd = editTextInput_prod.getText().toString();
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };
    
    /**
     * 불량수량 입력 감시 (10자 제한, 지시수량 초과 확인, 수량 형식 적용)
     */
    private TextWatcher txtBadWatcher = new TextWatcher() {
        // Same checks as txtProdWatcher, applied to the bad field under mIsFocusBad. Here the old
        // text is restored only when the user presses the dialog's confirm button, so the rejected
        // text stays visible until then.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsFocusBad) {
                if (editTextInput_bad.getText().length() > 10) {
                    new AlertDialog.Builder(MESMenu2_3Act.this)
                            .setTitle("확인")
                            .setMessage("10자를 초과하여 입력할 수 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editTextInput_bad.setText(mOldBad);
                                }
                            })
                            .show();
                    return;
                }
                if (ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum())
                        + ViewUtil.parseDouble(editTextInput_bad, myapp.getQntDecNum())
                        > mArrList.get(mListCurPos).qty) {
                    new AlertDialog.Builder(MESMenu2_3Act.this)
                            .setTitle("확인")
                            .setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editTextInput_bad.setText(mOldBad);
                                }
                            })
                            .show();
                    return;
                }
                // Shares mResult with the produced-field watcher, so a value just written in one
                // field is not reformatted in the other.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult)) {
                    mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", "")));
                    editTextInput_bad.setText(mResult);
                    editTextInput_bad.setSelection(mResult.length());
                }
                // Records the accepted bad-quantity text used by the confirm-button restore.
                mOldBad = editTextInput_bad.getText().toString();
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };
    
    /**
     * 제품검색 Activity 실행
     */
    final void startActOnFindProd() {
        // Starts the product search with full data and business mode 1. REORDER_TO_FRONT brings an
        // existing instance forward. The chosen product returns under request code 1.
        Intent actIntent = new Intent(this, ProdFindAct.class);
        actIntent.putExtra("get_fulldata", true);
        actIntent.putExtra("bizmode", 1);
        actIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(actIntent, 1);
    }
    
    /**
     * 불량사유부호 Activity 실행
     */
    final void startActOnFindPoor() {
        // Passes the selected row's keys, product, equipment, plan and quantities to the
        // defect-code screen. The result returns under request code 3.
        Intent actIntent = new Intent(this, MESMenuPoorAct.class);
        actIntent.putExtra("order_no", mArrList.get(mListCurPos).code);
        actIntent.putExtra("order_num", mArrList.get(mListCurPos).order_num);
        actIntent.putExtra("orderLOT_seq", mArrList.get(mListCurPos).orderLOT_seq);
        actIntent.putExtra("midx", mArrList.get(mListCurPos).midx);
        actIntent.putExtra("result_midx", mArrList.get(mListCurPos).result_midx);
        // ecode and pcode are held as strings on the item and converted to Integer here, so
        // non-numeric codes would throw.
        actIntent.putExtra("ecode", Integer.valueOf(mArrList.get(mListCurPos).ecode));
        actIntent.putExtra("equip_name", mArrList.get(mListCurPos).equip_name);
        actIntent.putExtra("pcode", Integer.valueOf(mArrList.get(mListCurPos).pcode));
        actIntent.putExtra("prodname", mArrList.get(mListCurPos).prodName);
        actIntent.putExtra("prodnorm", mArrList.get(mListCurPos).prodNorm);
        actIntent.putExtra("qty", mArrList.get(mListCurPos).qty);
        actIntent.putExtra("out_qty", mArrList.get(mListCurPos).out_qty);
        actIntent.putExtra("bad_qty", mArrList.get(mListCurPos).bad_qty);
        actIntent.putExtra("plan_midx", mArrList.get(mListCurPos).plan_midx);
        actIntent.putExtra("plan_hour_s", mArrList.get(mListCurPos).plan_hour_s);
        actIntent.putExtra("plan_hour_e", mArrList.get(mListCurPos).plan_hour_e);
        
        // The produced quantity is sent only when the field is non-empty, with commas removed so
        // it parses as a Double.
        if (!editTextInput_prod.getText().toString().equals("")) {
            actIntent.putExtra("prod_qty", Double.valueOf(editTextInput_prod.getText().toString().replace(",", "")));
        }
        
        startActivityForResult(actIntent, 3);
        
    }
    
    
    private class UpdateJego extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
			String res = null;
            return res;
        }
    }
    
    /**
     * Runs the save as a chain of separate SQL statements on a background thread. A failing step
     * sets mErrorPoint and returns false, and some steps first call remove to revert what was
     * already written. onPostExecute either shows the failing step or reloads the list.
     */
    class SaveTask extends AsyncTask<Void, Void, Boolean> {
        //-- 생산등록시 실행 Task
        int flag = 0;
        boolean dataChanged = false;
        String sSQL3, sResult, sSQL4, sSQL5, sSQL6, sSQL6_1, sSQL6_2, sSQL6_3, sSQL6_4, sSQL7;
        String sSQL8, sSQL8_0, sSQL8_0_0, sSQL8_1, sSQL8_2, sSQL8_3;
        /**
         * rout_code is written only into the split prod_order row. It is step + 1, so step 2 gives
         * 3 and step 3 gives 4; onPreExecute brings step 4 back to 4.
         */
        int rout_code = mRoutseq + 1;
        String order_state = "1";
        String last_yn = "N";
        
        @Override
        protected void onPreExecute() {
            // On the inspection step (4), last_yn becomes "Y" and goes into the split order's
            // last_yn column.
            if (mRoutseq == 4) {
                rout_code = rout_code - 1;
                order_state = "2";
                last_yn = "Y";
            }
            // The progress dialog is shown only when dataChanged is true.
            if (dataChanged) {
                mProgDiag.show();
            }
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            //-- 생산등록시 트랜젝션으로 처리할 작업
            String sStoreCode;
            
            //-- 창고정보 조회
            try {
                // Picks the office's storehouse flagged prodmakeyn = 1. If none is found, it falls
                // back to the office's storehouse with the lowest code. sStoreCode keys the stock
                // queries on step 4.
                sSQL3 = "SELECT a.code FROM storehouses AS a "
                        + " INNER JOIN office_x_storehouse AS b"
                        + " ON a.code = b.scode"
                        + " WHERE b.ocode = " + myapp.getOfcCode() + " AND a.prodmakeyn = 1";
                sStoreCode = WebUtil.getSqlResultString(sSQL3);
                if (TextUtils.isEmpty(sStoreCode)) {
                    //-- 생산등록관리 창고가 없으면 첫번째 창고를 자동으로 사용하도록 한다.
                    sSQL3 = "SELECT a.code FROM storehouses AS a"
                            + " INNER JOIN office_x_storehouse AS b"
                            + " ON a.code = b.scode"
                            + " WHERE b.ocode = " + myapp.getOfcCode()
                            + " ORDER BY a.code LIMIT 1";
                    sStoreCode = WebUtil.getSqlResultString(sSQL3);
                }
            } catch (Exception e) {
                mErrorPoint = "창고 조회 실패";
                return false;
            }
            
            //-- 실적 등록
            try {
                // Closes the selected result row: work_state 2, produced and bad quantities from
                // ConfirmClickListener, stay_qty set to the split count, and the end date and time
                // set to now. The row is matched by order number, current step and order midx.
                sSQL4 = "update prod_result set data_updated = now()"
                        + ", data_updater = '" + myapp.getEmpCode() + "'"
                        + ", work_state = '2'"
                        + ", prod_qty = '" + txtAmount_prod + "'"
                        + ", bad_qty = '" + txtAmount_bad + "'"
                        + ", stay_qty = '" + mStay + "'"
                        + ", end_dt = SUBSTRING(NOW(),1,10)"
                        + ", end_dtm = now()"
                        + " where order_no = '" + mArrList.get(mListCurPos).code + "'"
                        + " AND rout_code = '" + mRoutseq + "'"
                        + " AND order_midx = " + mArrList.get(mListCurPos).midx;
                sResult = WebUtil.getSqlExec(sSQL4);
            } catch (Exception e) {
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "검사 실적수정 실패";
                    return false;
                }
            }
            
            String sOrderMidx = "";
            
            // Stock, the bad-quantity sum, the makelist_m index and the order state are handled
            // only on step 4.
            if (mRoutseq == 4) { //--검사시
                
                //-- 재고처리
                //-- 재고정보 업데이트(입고)
                //-- 등록된 재고가 있는지 검색
                JSONArray jcArr;
                try {
                    // Looks up existing stock for this product, office and storehouse to choose
                    // between UPDATE and INSERT below.
                    sSQL5 = "SELECT qty FROM stock_current"
                            + " WHERE pcode = " + mArrList.get(mListCurPos).pcode
                            + " AND ocode = " + myapp.getOfcCode()
                            + " AND scode = " + sStoreCode;
                    jcArr = WebUtil.getJSArraySQL(sSQL5);
                } catch (Exception e) {
                    mErrorPoint = "현재고 상품 검색 실패";
                    {
                        remove("검사 실적수정 복구");
                        return false;
                    }
                }
                int nRows;
                // nRows is 1 whenever a JSON array comes back and 0 only for null, so an array is
                // treated as an existing stock row.
                if (jcArr != null) {
                    nRows = 1;
                } else {
                    nRows = 0;
                }
                try {
                    if (nRows > 0) {
                        // Existing stock is increased by the produced quantity. With qty 50 and 30
                        // produced it becomes 80. Otherwise a new row is inserted with qty 30.
                        sSQL5 = "UPDATE stock_current"
                        + " SET qty = qty+" + txtAmount_prod
                        + " WHERE pcode = " + mArrList.get(mListCurPos).pcode
                        + " AND ocode = " + myapp.getOfcCode()
                        + " AND scode = " + sStoreCode;
                    } else {
                        //-- 새로 등록(INSERT)
                        sSQL5 = "INSERT INTO stock_current(pcode, ocode, scode, qty)"
                        + " VALUES (" + mArrList.get(mListCurPos).pcode + ""
                        + "," + myapp.getOfcCode() + ""
                        + "," + sStoreCode + ""
                        + "," + txtAmount_prod + ")";
                    }
                    sResult = WebUtil.getSqlExec(sSQL5);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "재고 수정 실패";
                        {
                            remove("검사 실적수정 복구");
                            return false;
                        }
                    }
                    
                }
                
                //-- 출고정보 업데이트
                //-- 해당 제품의 불량수량 합계 조회
                String sBadSum = "";
                try {
                    // Sums bad_qty over every result row linked to the selected order midx.
                    sSQL6_1 = "SELECT SUM(bad_qty) FROM prod_result "
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND order_midx = " + mArrList.get(mListCurPos).midx;
                    sBadSum = WebUtil.getSqlResultString(sSQL6_1);
                } catch (Exception e) {
                    if (TextUtils.isEmpty(sBadSum)) {
                        mErrorPoint = "불량수량 합계 조회 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (nRows == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            return false;
                        }
                    }
                }
                
                //-- 생산증가관리번호 조회
                mINewMidx = 1;//-- 초기값
                try {
                    sSQL6_2 = "SELECT MAX(midx) FROM makelist_m ";
                    sResult = WebUtil.getSqlResultString(sSQL6_2);
                    if (sResult != "null") {
                        mINewMidx = Integer.valueOf(WebUtil.getSqlResultString(sSQL6_2)) + 1;
                    }
                } catch (Exception e) {
                    if (mINewMidx <= 0) {
                        mErrorPoint = "생산midx 조회 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (nRows == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            return false;
                        }
                    }
                }
                
                
                //-- 작업지시 수정
                try {
                    // Sets the selected order lot to state 2, matched by order number and
                    // orderLOT_seq.
                    sSQL7 = "update prod_order"
                            + " set data_updated = now()"
                            + ", data_updater = '" + myapp.getEmpCode() + "'"
                            + ", order_state = '2'"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND orderseq = " + mArrList.get(mListCurPos).orderLOT_seq;
                    sResult = WebUtil.getSqlExec(sSQL7);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "검사 수정 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (nRows == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            remove("생산 등록 복구");
                            return false;
                        }
                    }
                }
            }
            
            
            // The split branch runs whenever mStay > 0, on any step. It inserts a new order lot
            // for the leftover quantity plus three result rows linked to that lot.
            if (mStay > 0) {
                
                //-- 분할 작업지시 등록
                //-- 작업지시 시퀀스 조회
                String sMaxSeq = "";
                try {
                    // The new lot's orderseq is the order's MAX(orderseq)+1, so a maximum of 3
                    // gives 4.
                    sSQL8_0_0 = "SELECT MAX(orderseq) FROM prod_order "
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'";
                    sMaxSeq = WebUtil.getSqlResultString(sSQL8_0_0);
                } catch (Exception e) {
                    if (TextUtils.isEmpty(sMaxSeq)) {
                        mErrorPoint = "작업지시 시퀀스 조회 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (flag == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            remove("생산 등록 복구");
                            remove("작업지시 수정 복구");
                            return false;
                        }
                    }
                }
                
                try {
                    // Inserts the split order with quantity mStay, state 1 and confirm_yn 'Y',
                    // using the rout_code and last_yn chosen in onPreExecute. order_dt is the
                    // first 10 characters of the order number, so the code must be at least 10
                    // characters long.
                    sSQL8 = "INSERT INTO prod_order (order_no, order_num, orderseq, rout_code, equip_code,"
                            + " code, order_dt, order_qty, order_state, confirm_yn, last_yn, remark"
                            + ", plan_midx, plan_hour_s, plan_hour_e"
                            + ", data_creator, data_updater, data_created, data_updated)"
                            + " values "
                            + "('" + mArrList.get(mListCurPos).code + "'"
                            + ", " + mArrList.get(mListCurPos).order_num
                            + ", " + (Integer.valueOf(sMaxSeq) + 1)
                            + ", " + rout_code
                            + ", " + mArrList.get(mListCurPos).ecode
                            + ", " + mArrList.get(mListCurPos).pcode
                            + ", '" + mArrList.get(mListCurPos).code.substring(0, 10) + "'"
                            + ", " + mStay
                            + ", " + 1
                            + ", 'Y', '" + last_yn + "', ''"
                            + ", " + mArrList.get(mListCurPos).plan_midx
                            + ", '" + mArrList.get(mListCurPos).plan_hour_s + "'"
                            + ", '" + mArrList.get(mListCurPos).plan_hour_e + "'"
                            + ", '" + myapp.getEmpCode() + "'"
                            + ", '" + myapp.getEmpCode() + "'"
                            + ", now(), now())";
                    
                    
                    sResult = WebUtil.getSqlExec(sSQL8);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "분할 작업지시 등록 실패";
                        {
                            remove("검사 실적수정 복구");
                            
                            if (flag == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            remove("생산 등록 복구");
                            remove("작업지시 수정 복구");
                            return false;
                        }
                    }
                    
                }
                
                //-- 분할 작업지시 midx 조회
                try {
                    // Reads back the midx of the inserted lot. The three result rows below store
                    // it as order_midx so they join to that lot.
                    sSQL8_0 = "SELECT midx FROM prod_order "
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND orderseq = " + (Integer.valueOf(sMaxSeq) + 1)
                    ;
                    sOrderMidx = WebUtil.getSqlResultString(sSQL8_0);
                } catch (Exception e) {
                    if (TextUtils.isEmpty(sOrderMidx)) {
                        mErrorPoint = "작업지시 조회 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (flag == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            remove("생산 등록 복구");
                            remove("작업지시 수정 복구");
                            remove(sMaxSeq + "1");
                            return false;
                        }
                    }
                }
                
                //-- 실적등록 관리
                try {
                    // First result row of the split: orderseq 1 on step 2. It is written already
                    // finished, with work_state 2, order and produced quantity mStay, and start
                    // and end set to now.
                    sSQL8_1 = "INSERT INTO prod_result ("
                            + "order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt"
                            + ", order_qty, prod_qty, bad_qty, out_qty, box_qty"
                            + ", start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx"
                            + ", data_creator, data_updater, data_created, data_updated"
                            + ") values "
                            + "('" + mArrList.get(mListCurPos).code + "'"
                            + ", " + 1
                            + ", " + 2
                            + ", " + mArrList.get(mListCurPos).ecode
                            + ", " + mArrList.get(mListCurPos).pcode
                            + ", '', '', 0"
                            + ", " + mStay
                            + ", " + mStay
                            + ", 0, 0, 0"
                            + ", SUBSTRING(NOW(),1,10), now(), SUBSTRING(NOW(),1,10), now(), '2', '" + sOrderMidx + "'"
                            + ",'" + myapp.getEmpCode() + "'"
                            + ",'" + myapp.getEmpCode() + "'"
                            + ", now(), now()"
                            + ")";
                    sResult = WebUtil.getSqlExec(sSQL8_1);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "분할처리 디핑 등록 실패";
                        {
                            remove("검사 실적수정 복구");
                            if (flag == 1) {
                                remove("재고 등록 복구");
                            } else {
                                remove("재고 수정 복구");
                            }
                            remove("생산 등록 복구");
                            remove("작업지시 수정 복구");
                            remove(sMaxSeq + "1");
                            remove("분할처리 디핑등록 복구");
                            return false;
                        }
                    }
                    
                }
                
                // Second result row: orderseq 2 on step 3, also written finished with produced
                // quantity mStay.
                sSQL8_2 = "INSERT INTO prod_result ("
                        + "order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt"
                        + ", order_qty, prod_qty, bad_qty, out_qty, box_qty"
                        + ", start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx"
                        + ", data_creator, data_updater, data_created, data_updated"
                        + ") values "
                        + "('" + mArrList.get(mListCurPos).code + "'"
                        + ", " + 2
                        + ", " + 3
                        + ", " + mArrList.get(mListCurPos).ecode
                        + ", " + mArrList.get(mListCurPos).pcode
                        + ", '', '', 0"
                        + ", " + mStay
                        + ", " + mStay
                        + ", 0, 0, 0"
                        + ", SUBSTRING(NOW(),1,10), now(), SUBSTRING(NOW(),1,10), now(), '2', '" + sOrderMidx + "'";
                sSQL8_2 += ",'" + myapp.getEmpCode() + "'";
                sSQL8_2 += ",'" + myapp.getEmpCode() + "'";
                sSQL8_2 += ", now(), now()"
                        + ")";
                sResult = WebUtil.getSqlExec(sSQL8_2);
                // A failure here calls remove in sequence for each earlier write label before
                // returning false.
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "분할처리 컷팅 등록 실패";
                    {
                        remove("검사 실적수정 복구");
                        if (flag == 1) {
                            remove("재고 등록 복구");
                        } else {
                            remove("재고 수정 복구");
                        }
                        remove("생산 등록 복구");
                        remove("작업지시 수정 복구");
                        remove(sMaxSeq + "1");
                        remove("분할처리 디핑등록 복구");
                        remove("분할처리 컷팅등록 복구");
                        return false;
                    }
                }
                
                // Third result row: orderseq 3 on step 4. It is left open, with work_state 1,
                // produced 0, empty end_dt and NULL end_dtm, so the leftover appears in the step 4
                // list, which loads work_state 1 rows.
                sSQL8_3 = "INSERT INTO prod_result ("
                        + "order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt"
                        + ", order_qty, prod_qty, bad_qty, out_qty, box_qty"
                        + ", start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx"
                        + ", data_creator, data_updater, data_created, data_updated"
                        + ") values "
                        + "('" + mArrList.get(mListCurPos).code + "'"
                        + ", " + 3
                        + ", " + 4
                        + ", " + mArrList.get(mListCurPos).ecode
                        + ", " + mArrList.get(mListCurPos).pcode
                        + ", '', '', 0"
                        + ", " + mStay
                        + ", 0, 0, 0, 0"
                        + ", SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '" + sOrderMidx + "'";
                sSQL8_3 += ",'" + myapp.getEmpCode() + "'";
                sSQL8_3 += ",'" + myapp.getEmpCode() + "'";
                sSQL8_3 += ", now(), now()"
                        + ")";
                sResult = WebUtil.getSqlExec(sSQL8_3);
                // A failure on this last insert only sets mErrorPoint before returning false.
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "분할처리 검사 등록 실패";
                    return false;
                }
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean bResult) {
            // Dismisses the dialog only if it exists and is showing, because onPreExecute may not
            // have shown it.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
            
            // On failure, an alert names the failed step. On success, the list is reloaded, and
            // the saved row drops out because its work_state is now 2.
            if (!bResult) {
                new AlertDialog.Builder(MESMenu2_3Act.this)
                        .setTitle("알림")
                        .setMessage(mErrorPoint + "에서 오류발생")
                        .setPositiveButton("확인", null)
                        .show();
            } else {
                MJToast.Show(getApplicationContext(), "저장되었습니다.");
                
                queryList();
            }
        }
    }
    
    /**
     * 지시 상세 시작시간 업데이트
     */
    class DateTimeUpdateClass extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... DateTime) {
            // Sets start_dtm on the selected row's result row, matched by result_midx and
            // orderseq. The new time is escaped as a SQL literal. The raw getSqlExec string is
            // returned for onActivityResult to check for "[ok]".
            String sSQL = "UPDATE prod_result AS s"
                    + " SET s.start_dtm = '" + escapeSqlLiteral(DateTime[0]) + "'"
                    + " WHERE s.midx = " + mArrList.get(mListCurPos).result_midx
                    + " AND s.orderseq = " + mArrList.get(mListCurPos).orderseq;
            String res = WebUtil.getSqlExec(sSQL);
            return res;
        }
    }
    
    /**
     * 쿼리함수
     */
    private class LoadTask extends AsyncTask<String, Void, Boolean> {
        
        private String m_date;
        /**
         * Rows are collected here in the background and copied into mArrList only in
         * onPostExecute, so the adapter's list changes on the UI thread.
         */
        private final ArrayList<MESMenu2Item> mNewList = new ArrayList<MESMenu2Item>();
      
        
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            
            int nRows = 0;
            
            // The filters come from the two date buttons and the product-name field as they are
            // when the task runs.
            String dt1 = mBtnDate1.getText().toString();
            String dt2 = mBtnDate2.getText().toString();
            String pname = mEtxt_find_prodname.getText().toString();
            
            // Base filter: result rows of the current step with work_state 1, restricted to the
            // user's office through product_d.ocode.
            String sSQL = " where b.rout_code='" + mRoutseq + "' AND b.work_state = '1' AND d.ocode = " + myapp.getOfcCode();
            
            //-- 바코드 조회
            if (mBarcodeOrderno != "") {
                sSQL += " AND a.order_no = '" + escapeSqlLiteral(mBarcodeOrderno) + "'";
                sSQL += " AND a.orderseq = '" + escapeSqlLiteral(mBarcodeOrderseq) + "'";
            } else if (dt1 != "" && dt2 != "") {
                sSQL += " AND b.start_dt BETWEEN '" + escapeSqlLiteral(dt1) + "' AND '" + escapeSqlLiteral(dt2) + "'";
            }
            
            // Joins order, product, product detail, result and equipment. The WHERE clause built
            // above is appended, with an exact product-name match added when the field is
            // non-empty. Rows are sorted by order number, then sequence.
            sSQL = "SELECT a.order_no AS code, p.code AS pcode, p.name AS prodname, p.norm AS prodnorm, a.equip_code AS ecode"
                    + ", a.order_qty AS order_qty, b.order_qty AS qty, a.midx, b.orderseq, b.midx AS result_midx"
                    + ", a.data_created, a.order_num, a.orderseq AS orderLOT_seq, a.plan_midx, a.plan_hour_s, a.plan_hour_e"
                    + ", e.equip_name, p.cst_cutting_yn, b.out_qty, b.bad_qty, b.start_dtm, b.work_state, b.rout_code, b.los_weight"
                    + " from prod_order a"
                    + " inner join product_m p on a.code = p.code"
                    + " inner join product_d AS d on (a.code = d.pcode AND d.pcode > 1)"
                    + " INNER JOIN prod_result AS b ON (a.order_no = b.order_no " //-- 작업지시,실적오더 조인조건
                    + " AND a.midx = b.order_midx" //-- 전공정 작업지시와 조인조건
                    + " AND b.work_state = 1)"
                    + " INNER JOIN equip AS e ON (a.equip_code = e.equip_code)"
                    + ((pname.length() > 0) ? sSQL + " AND p.name = '" + escapeSqlLiteral(pname) + "'" : sSQL)
                    + " order by a.order_no , a.orderseq"
            ;
            
            JSONArray jcArr = WebUtil.getJSArraySQL(sSQL);
            // A null response ends the task. onPostExecute does not read the returned flag, so it
            // still clears the list and shows the no-rows toast.
            if (jcArr == null) return false;
            nRows = jcArr.length();
            
            try {
                for (int i = 0; i < nRows; i++) {
                    JSONObject item = jcArr.getJSONObject(i);
                    // Each JSON row maps to one MESMenu2Item. The fixed 0 and "" arguments fill
                    // constructor slots that the query does not supply.
                    MESMenu2Item data = new MESMenu2Item(
                            item.getString("code"),
                            item.getInt("order_num"),
                            item.getInt("orderLOT_seq"),
                            item.getString("pcode"),
                            item.getString("prodname"),
                            item.getString("prodnorm"),
                            item.getString("ecode"),
                            item.getString("equip_name"),
                            item.getDouble("qty"),
                            item.getDouble("order_qty"),
                            item.getDouble("out_qty"),
                            item.getDouble("bad_qty"),
                            item.getInt("plan_midx"),
                            item.getString("plan_hour_s"),
                            item.getString("plan_hour_e"),
                            item.getInt("midx"),
                            item.getInt("orderseq"),
                            item.getInt("result_midx"),
                            item.getString("data_created"),
                            item.getInt("cst_cutting_yn"),
                            0,
                            "",
                            item.getString("start_dtm"),
                            item.getInt("work_state"),
                            item.getInt("rout_code"),
                            item.getDouble("los_weight")
                    );
                    mNewList.add(data);
                }
            } catch (JSONException e) {
                // A JSONException stops the loop. Rows parsed before it stay in mNewList and are
                // still shown.
                e.printStackTrace();
                MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Contents are replaced in place so the adapter, which holds this same list, sees the
            // new rows after notifyDataSetChanged.
            mArrList.clear();
            mArrList.addAll(mNewList);
            if (mArrList.size() == 0) {
                MJToast.Show(getApplicationContext(), "해당 내역이 한건도 없습니다.");
            }
            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = true;
            
            // After a barcode load, the first row is selected and the entry dialog opens.
            // ClickEvent returns early if nothing was found. Clearing the barcode number makes the
            // next load use the date range again.
            if (mBarcodeOrderno != "") {
                mListCurPos = 0;
                ClickEvent();
                mBarcodeOrderno = "";
            }
        }
    }
    
    /**
     * 목록선택 리스너
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the clicked index, then triggers the result button so the click takes the
            // same ClickEvent path as a button press.
            mListCurPos = position;
            mbtn_result.callOnClick();
        }
    };
    
    /**
     * 오류 발생시 롤백 처리
     */
    private void remove(String error) {
        
        // Runs one undo statement for a label from SaveTask. Each case shows a toast only if
        // building or sending the SQL throws; the result string is not checked. A label that
        // matches no case reaches the default branch and is used as the orderseq to delete.
        switch (error) {
            case "검사 실적수정 복구":
                try {
                    // Reopens the step 4 result row of the selected order: work_state 1, zero
                    // quantities, empty end_dt and NULL end_dtm.
                    String sSQL = "UPDATE prod_result"
                            + " SET data_updated = now()"
                            + ", data_updater = '" + myapp.getEmpCode() + "'"
                            + ", work_state = '1'"
                            + ", prod_qty = 0"
                            + ", bad_qty = 0"
                            + ", stay_qty = 0"
                            + ", end_dt = ''"
                            + ", end_dtm = NULL"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND rout_code = 4"
                            + " AND order_midx = " + mArrList.get(mListCurPos).midx;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "컷팅 실적수정 복구 실패");
                }
                
                break;
            
            case "디핑 실적수정 복구":
                try {
                    // Reopens the step 2 result row the same way and also resets los_weight to 0.
                    String sSQL = "UPDATE prod_result"
                            + " SET data_updated = now()"
                            + ", data_updater = '" + myapp.getEmpCode() + "'"
                            + ", work_state = '1'"
                            + ", prod_qty = 0"
                            + ", bad_qty = 0"
                            + ", stay_qty = 0"
                            + ", los_weight = 0"
                            + ", end_dt = ''"
                            + ", end_dtm = NULL"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND rout_code = 2"
                            + " AND order_midx = " + mArrList.get(mListCurPos).midx;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "디핑 실적수정 복구 실패");
                }
                
                break;
            
            case "컷팅 실적수정 복구":
                try {
                    // Reopens the step 3 result row of the selected order, with the same resets as
                    // the step 4 case.
                    String sSQL = "UPDATE prod_result"
                            + " SET data_updated = now()"
                            + ", data_updater = '" + myapp.getEmpCode() + "'"
                            + ", work_state = '1'"
                            + ", prod_qty = 0"
                            + ", bad_qty = 0"
                            + ", stay_qty = 0"
                            + ", end_dt = ''"
                            + ", end_dtm = NULL"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND rout_code = 3"
                            + " AND order_midx = " + mArrList.get(mListCurPos).midx;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "컷팅 실적수정 복구 실패");
                }
                
                break;
    
            case "재고 등록 복구":
                try {
                    String sSQL = "DELETE FROM stock_current"
                            + " WHERE pcode = " + mArrList.get(mListCurPos).pcode
                            + " AND ocode = " + myapp.getOfcCode()
                            + " AND scode = 1"
                            + " AND scode = " + txtAmount_prod
                    ;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "재고 등록 복구 실패");
                }
                break;
            
            case "재고 수정 복구":
                try {
                    // Subtracts the produced quantity from stock for this product and office in
                    // storehouse code 1.
                    String sSQL = "UPDATE stock_current"
                            + " SET qty = qty - " + txtAmount_prod
                            + " WHERE pcode = " + mArrList.get(mListCurPos).pcode
                            + " AND ocode = " + myapp.getOfcCode()
                            + " AND scode = 1";
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "재고 수정 복구 실패");
                }
                break;
            
            case "생산 등록 복구":
                try {
                    // Deletes the makelist_m row whose midx matches the one computed in SaveTask,
                    // which is 1 if the MAX query was not used.
                    String sSQL = "DELETE FROM makelist_m WHERE midx = " + mINewMidx;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "생산 등록 복구 실패");
                }
                break;
            
            case "작업지시 수정 복구":
                try {
                    // Returns the selected order lot to state 1, undoing the state-2 update
                    // SaveTask makes on step 4.
                    String sSQL = "update prod_order"
                            + " set data_updated = now()"
                            + ", data_updater = '" + myapp.getEmpCode() + "'"
                            + ", order_state = '1'"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND orderseq = " + mArrList.get(mListCurPos).orderLOT_seq
                    ;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "작업지시 수정 복구 실패");
                }
                break;

            case "검사 실적등록 복구":
                try {
                    // Deletes result rows linked to the selected order midx with orderseq 2.
                    String sSQL = "DELETE FROM prod_result"
                            + " WHERE order_midx = " + mArrList.get(mListCurPos).midx
                            + " AND order_no = " + mArrList.get(mListCurPos).code
                            + " AND orderseq = 2";
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "검사 실적등록 복구 실패");
                }
                
                break;
            
            case "컷팅 실적등록 복구":
                try {
                    // Deletes result rows linked to the selected order midx with orderseq 1.
                    String sSQL = "DELETE FROM prod_result"
                            + " WHERE order_midx = " + mArrList.get(mListCurPos).midx
                            + " AND order_no = " + mArrList.get(mListCurPos).code
                            + " AND orderseq = 1";
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "컷팅 실적등록 복구 실패");
                }
                
                break;
          
            case "분할처리 컷팅등록 복구":
                try {
                    // Runs the same delete as the inspection-registration case: rows linked to the
                    // selected order midx with orderseq 2.
                    String sSQL = "DELETE FROM prod_result"
                            + " WHERE order_midx = " + mArrList.get(mListCurPos).midx
                            + " AND order_no = " + mArrList.get(mListCurPos).code
                            + " AND orderseq = 2";
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "분할처리 컷팅등록 복구 실패");
                }
                
                break;
            
            case "분할처리 디핑등록 복구":
                try {
                    // Deletes result rows linked to the selected order midx with orderseq 1.
                    String sSQL = "DELETE FROM prod_result"
                            + " WHERE order_midx = " + mArrList.get(mListCurPos).midx
                            + " AND order_no = " + mArrList.get(mListCurPos).code
                            + " AND orderseq = 1";
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "분할처리 디핑등록 복구 실패");
                }
                
                break;
            
            default:
                //-- 분할 작업지시 삭제 (error 에 orderseq 값이 넘어옴)
                try {
                    // Deletes the prod_order row of the selected order number whose orderseq
                    // equals the label text.
                    String sSQL = "DELETE FROM prod_order"
                            + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                            + " AND orderseq = " + error;
                    WebUtil.getSqlExec(sSQL);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "분할처리 작업지시 등록 복구 실패");
                }
                
                break;
        }
    }
}
