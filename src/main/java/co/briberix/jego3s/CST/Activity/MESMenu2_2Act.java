/*
 * Registers production results for one routing step, chosen by mRoutseq from the launching intent.
 * LoadTask builds a SQL query from the date range, the product-name filter or a scanned barcode,
 * fetches rows as JSON through WebUtil and refills mArrList, which is the adapter's backing list.
 * Most actions work on the row at mListCurPos. Tapping a row opens CTS_Dialog, and other actions
 * open the outsourcing, product or defect-reason screens. Their results come back through
 * onActivityResult, which reloads the list. SaveTask and SaveTask_Out write to the server with SQL
 * strings, and SaveTask's error branches call remove() to issue compensating statements.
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
import co.briberix.jego3s.CST.adapter.MESMenu2_2Adt;
import co.briberix.jego3s.CST.dialog.CTS_Dialog;
import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MESMenu2_2Act extends Jego3SAppCompatActivity {
    private MyApp myapp;
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    private String mErrorPoint;
    private SharedPreferences mSharePref;

    private MESMenu2_2Adt mListAdapt;
    private ListView mLstvMain;
    private View mView;
    private boolean mOnScrollFlag;
    /**
     * This is shared with the adapter and with the listener classes in this package. It is
     * assigned once in initViews and afterwards only cleared and refilled in place, so the adapter
     * always holds the same instance.
     */
    ArrayList<MESMenu2Item> mArrList;
    /**
     * This is the index of the selected row in mArrList and is -1 until a row is tapped or a
     * barcode load selects row 0. ClickEvent and OutEvent return early while it is -1.
     */
    int mListCurPos = -1;
    /**
     * Routing step number, equal to the intent's "mRoutseq" extra plus one, so a missing extra
     * gives 0. The toolbar title, LoadTask's b.rout_code filter and SaveTask's step logic all read
     * it.
     */
    private int mRoutseq;
    private String mOldProd;
    private String mOldBad;
    private String mOldBadType;
    private Button mbtn_result;
    private Button mBtnClickedDate, mBtnDate1, mBtnDate2, mBtn_Out, mBtn_Out_All, mBtn_Outresult;
    TextView TextView_StartDtm, TextView_Outqty;
    private TextView TextView_Outcust, TextView_Orderno, TextView_Pname, TextView_Pnorm, TextView_Ordqty;
    EditText editTextInput_bad, editTextInput_prod;
    private EditText mEtxt_find_prodname, editTextInput_outcustomer, editTextInput_out, editTextInput_wait;
    private Button mbtn_query;
    /**
     * This is non-empty only between a barcode scan and the end of the LoadTask that scan starts.
     * While it is set, LoadTask filters on this order and lot sequence instead of the date range.
     */
    private String mBarcodeOrderno = "";
    private String mBarcodeOrderseq = "";
    boolean mIsFocusProd = false;
    boolean mIsFocusBad = false;
    private boolean mIsFocusBadType = false;
    /**
     * Comma-free quantity strings that SaveConfirmListener fills in before it starts SaveTask.
     * SaveTask and remove() concatenate them directly into SQL.
     */
    String txtAmount_prod, txtAmount_bad;
    private TblCust mTblCust;
    private View Layout_outqty, Layout_outcust;
    private Button ButtonUpdateTime;
    /**
     * The split quantity: the row's qty minus the bad, produced and outsourced amounts, computed
     * by SaveConfirmListener. When it is above zero, SaveTask creates a new prod_order with this
     * quantity.
     */
    int mStay = 0;
    /**
     * Holds the last formatted text that txtProdWatcher wrote into the production field. Comparing
     * against it keeps the watcher from reformatting its own setText again and again.
     */
    private String mResult = "";
    /**
     * Request codes 0 to 3 belong to the customer, product, outsourcing and defect-reason screens.
     * 5 and 6 are named constants.
     */
    private final int DIALOG_STARTDATE = 5;

    /**
     * Binds the views of mes_menu2_new2 and routes their clicks through mOnClick_New. This must
     * run before queryList, because LoadTask reads mBtnDate1, mBtnDate2 and mEtxt_find_prodname.
     */
    private void initActivityCommon() {

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mbtn_result = (Button) findViewById(R.id.btn_ord_result);
        mBtnDate1 = (Button) findViewById(R.id.btn_date1);
        mBtnDate2 = (Button) findViewById(R.id.btn_date2);
        mEtxt_find_prodname = (EditText) findViewById(R.id.etxt_find_prodname);
        mbtn_query = (Button) findViewById(R.id.btn_query);
        mBtn_Out = (Button) findViewById(R.id.btn_Out);
        editTextInput_prod = (EditText) findViewById(R.id.etxt_check_prodqty);
        TextView_Outqty = (TextView) findViewById(R.id.txt_check_outqty);


        mProgDiag = ViewUtil.getProgDialog(this);

        mbtn_result.setOnClickListener(mOnClick_New);
        mBtnDate1.setOnClickListener(mOnClick_New);
        mBtnDate2.setOnClickListener(mOnClick_New);
        mEtxt_find_prodname.setOnClickListener(mOnClick_New);
        mbtn_query.setOnClickListener(mOnClick_New);
        mBtn_Out.setOnClickListener(mOnClick_New);

        // initViews creates mArrList and the adapter, so it must finish before any LoadTask posts
        // results.
        initViews();
    }

    // 스캔 BroadCast

    private final int DIALOG_DEFAULT = 6;

    /**
     * This receiver is registered in onResume on XPDA-named devices whose scanner kind is not
     * "XPDA".
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //step 1 get data from param
            int iMsgWhat = intent.getIntExtra("msgwhat", 0);

            switch (iMsgWhat) {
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
     * Creates the single mArrList instance and gives it to MESMenu2_2Adt. Later clear/addAll calls
     * followed by notifyDataSetChanged refresh the ListView, and row taps go to
     * mItemClickListener.
     */
    private void initViews() {
        mOnScrollFlag = true;
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<>();

        mListAdapt = new MESMenu2_2Adt(this, R.layout.mes_main_row2, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

    }

    /**
     * The steps run in a fixed order: layout, view binding, then intent parsing, which sets
     * mRoutseq. The toolbar title comes from mRoutseq. Both date buttons are set to today before
     * queryList, so the first load covers only today.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mes_menu2_new2);
        initActivityCommon();

        if (!initGetIntent()) {
            finish();
            return;
        }

        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);

        // Only steps 2, 3 and 4 set a title; any other mRoutseq leaves the toolbar title
        // unchanged.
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


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the product filter field opens the product picker
        // with request code 1, and the touch is consumed by returning true.
        mEtxt_find_prodname.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxt_find_prodname) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        mBtnDate1.setText(DateTimeUtil.getToDay());
        mBtnDate2.setText(mBtnDate1.getText());

        queryList();
    }

    /**
     * Closes the screen when MyApp has no employee code, then connects the scanner. On XPDA
     * devices with the XPDA scanner kind, the app's scanner object is initialised and pointed at
     * this activity. Other XPDA-named devices get the broadcast receiver instead. Any exception
     * during setup is swallowed, and the scanner is then left unconnected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }

        // 스캐너 설정
        if (myapp.isUseScanner()) {
            try {
                if (TextUtils.isEmpty(myapp.getDeviceName())) {
                    myapp.setDeviceName();
                }

                if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                    if (myapp.getScannerKind().equals("XPDA")) {
                        myapp.mXPDAScanner.InitObject();
                        myapp.mXPDAScanner.mMESMenu2_2Act = MESMenu2_2Act.this;
                        myapp.mXPDAScanner.mActivityName = "mMESMenu2_2Act";
                    } else {
                        IntentFilter theFilter = new IntentFilter();
                        theFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                        //Register the receiver
                        registerReceiver(mScannerReceiver, theFilter);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Expects text in the form "order_seq". The part before the first underscore is the order
     * number, and the second part, with every 'L' removed, is the lot sequence. For example,
     * "A123_L2" gives order "A123" and seq "2", and "A123" alone gives an empty seq. Parts after
     * the second are ignored. The list is cleared at once and reloaded with these filters, and
     * LoadTask's onPostExecute then opens the first result.
     */
    public void ReadBarCodeData(String TagData) {
        if (TagData == null) return;

        String[] barcodes = TagData.split("_");
        mArrList.clear();
        mBarcodeOrderno = barcodes[0];
        mBarcodeOrderseq = barcodes.length > 1 ? barcodes[1].replace("L", "") : "";
        queryList();
    }


    /**
     * Adds one to the caller's zero-based extra, so an extra of 1 gives step 2, and it returns
     * true in every case.
     */
    private boolean initGetIntent() {
        Intent gintent = getIntent();
        mRoutseq = gintent.getIntExtra("mRoutseq", -1) + 1;
        return true;
    }

    /**
     * Each call starts a new LoadTask. The visible list changes only in that task's onPostExecute.
     */
    private void queryList() {
        new LoadTask().execute();
    }

    /**
     * A tap stores the row index and then triggers the result button, so selecting a row and
     * opening CTS_Dialog happen in one step.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            mListCurPos = position;
            mbtn_result.callOnClick();

        }
    };

    /**
     * Opens CTS_Dialog for the selected row with type 1 and the current step, using request code
     * DIALOG_DEFAULT. On return, onActivityResult shows the save toast and reloads. Nothing
     * happens when the list is empty or no row is selected.
     */
    private void ClickEvent() {
        if (mArrList.size() == 0) {
            return;
        }
        if (mListCurPos == -1) {
            return;
        }

        Intent intent = new Intent(this, CTS_Dialog.class);
        intent.putExtra("MESMenu2Item", mArrList.get(mListCurPos));
        intent.putExtra("position", mListCurPos);
        intent.putExtra("type", 1);
        intent.putExtra("mRoutseq", mRoutseq);
        startActivityForResult(intent, DIALOG_DEFAULT);
    }

    /**
     * Passes the selected row's order, equipment, product, quantity and plan fields to
     * MESMenu2_outAct with request code 2. ecode and pcode are sent as Integers parsed from their
     * string form. prod_qty is added only when the production field has text, with commas
     * stripped, so "1,250" is sent as 1250.0.
     */
    private void OutEvent() {
        if (mArrList.size() == 0) {
            return;
        }
        if (mListCurPos == -1) {
            return;
        }
        Intent intent = new Intent(this, MESMenu2_outAct.class);
        intent.putExtra("order_no", mArrList.get(mListCurPos).code);
        intent.putExtra("order_num", mArrList.get(mListCurPos).order_num);
        intent.putExtra("orderLOT_seq", mArrList.get(mListCurPos).orderLOT_seq);
        intent.putExtra("midx", mArrList.get(mListCurPos).midx);
        intent.putExtra("ecode", Integer.valueOf(mArrList.get(mListCurPos).ecode));
        intent.putExtra("equip_name", mArrList.get(mListCurPos).equip_name);
        intent.putExtra("pcode", Integer.valueOf(mArrList.get(mListCurPos).pcode));
        intent.putExtra("prodname", mArrList.get(mListCurPos).prodName);
        intent.putExtra("prodnorm", mArrList.get(mListCurPos).prodNorm);
        intent.putExtra("qty", mArrList.get(mListCurPos).qty);
        intent.putExtra("out_qty", mArrList.get(mListCurPos).out_qty);
        intent.putExtra("plan_midx", mArrList.get(mListCurPos).plan_midx);
        intent.putExtra("plan_hour_s", mArrList.get(mListCurPos).plan_hour_s);
        intent.putExtra("plan_hour_e", mArrList.get(mListCurPos).plan_hour_e);
        if (!editTextInput_prod.getText().toString().equals(""))
            intent.putExtra("prod_qty", Double.valueOf(editTextInput_prod.getText().toString().replace(",", "")));
        startActivityForResult(intent, 2);
    }

    /**
     * The list reloads for every result, including cancellations, before resultCode is checked.
     * Any code other than RESULT_CANCELED reaches the switch, whose cases match the request codes
     * of startActOnFindCust (0), startActOnFindProd (1), OutEvent (2), startActOnFindPoor (3),
     * DIALOG_STARTDATE (5) and ClickEvent (6).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        queryList();
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case 0:
                // Keeps the chosen customer in mTblCust, where OutResultEvent and SaveTask_Out
                // read it.
                mTblCust = (TblCust) intent.getExtras().getParcelable("tblcust");
                OutResultEvent();
                break;
            case 1:
                // Puts the picked product's name into the filter and reloads, so the list narrows
                // to rows whose product name matches it exactly.
                mEtxt_find_prodname.setText(((TblProd) intent.getParcelableExtra("tblprod")).name);
                queryList();
                break;
            case 2:
                // Adds the returned outsourced quantity to the displayed total after removing
                // commas: a shown "1,000" plus an extra of 250 is formatted from 1250.0.
                TextView_Outqty.setText(String.valueOf(myapp.getQntFormat(Double.valueOf(String.valueOf(TextView_Outqty.getText()).replace(",", "")) + intent.getDoubleExtra("out_qty", 0))));
                break;
            case 3:
                // Shows the defect quantity returned by the defect-reason screen, formatted with
                // MyApp's quantity format.
                editTextInput_bad.setText(String.valueOf(myapp.getQntFormat(intent.getDoubleExtra("bad_qty", 0))));
                break;
            case DIALOG_STARTDATE:
                try {
                    String strStartDateTime = intent.getStringExtra("start_dtm");
                    // get() waits for the update task to finish before continuing, so the toast
                    // reflects the server's reply. A reply starting with "[ok]" counts as success.
                    boolean blResultCode = new DateTimeUpdateClass().execute(strStartDateTime).get().startsWith("[ok]");

                    String strSuccessMsg = (blResultCode) ? "지시 시작시간 업데이트 성공" : "지시 시작시간 업데이트 실패\n다시 시도해주세요.";



                    if (blResultCode) {
                        // The selected item's start_dtm is copied only when the start-time view
                        // exists, which keeps the screen and the list item in step.
                        if (TextView_StartDtm != null) {
                            TextView_StartDtm.setText(strStartDateTime);
                            mArrList.get(mListCurPos).start_dtm = strStartDateTime;
                        }
                    }

                    MJToast.Show(getApplicationContext(), strSuccessMsg);

                } catch (Exception e) {
                }
                break;
            case DIALOG_DEFAULT:
                try {
                    // Reached when CTS_Dialog returns with any code other than cancel.
                    MJToast.Show(getApplicationContext(), "저장되었습니다.");
                    queryList();
                } catch (Exception e) {

                }

                break;

        }

    }

    /**
     * Parses the button text as yyyy-MM-dd using fixed character positions. Characters 5 to 7, for
     * example "03", become month index 2 because DatePickerDialog months are zero-based. The
     * clicked button is remembered so the shared listener writes back to it.
     */
    private void callDatePicker(Button btn) {
        Button v = btn;
        String date = v.getText().toString();

        int mYear = Integer.parseInt(date.substring(0, 4));
        int mMonth = Integer.parseInt(date.substring(5, 7)) - 1;
        int mDay = Integer.parseInt(date.substring(8, 10));
        mBtnClickedDate = btn;
        DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        dialog.show();
    }

    /**
     * Writes the picked date back in the zero-padded yyyy-MM-dd form that callDatePicker parses,
     * adding one to the zero-based month. The list is not reloaded here; the query button does
     * that.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String date = String.format("%04d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);

            mBtnClickedDate.setText(date);
        }
    };
    /**
     * Dispatches clicks by view id to the action for each view registered in initActivityCommon.
     */
    View.OnClickListener mOnClick_New = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_Out:
                    OutEvent();
                    break;
                case R.id.btn_Out_All:
                    startActOnFindCust();
                    break;
                case R.id.btn_ord_result:
                    ClickEvent();
                    break;
                case R.id.btn_query:
                    queryList();
                    break;
                case R.id.btn_date1:
                    callDatePicker(mBtnDate1);
                    break;
                case R.id.btn_date2:
                    callDatePicker(mBtnDate2);
                    break;
                case R.id.etxt_check_badqty:
                    startActOnFindPoor();
                    break;

            }
        }
    };

    // 외주업체 선택
    private void startActOnFindCust() {
        // Asks the customer finder for full data; the chosen TblCust returns with request code 0.
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", 0);
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, 0);
    }

    // 외주업체 선택 후
    private void OutResultEvent() {
        // Rejects a customer whose name equals the one already shown, then asks for confirmation.
        // Only the positive button starts SaveTask_Out.
        if (TextView_Outcust.getText().toString().equals(mTblCust.compname)) {
            MJToast.Show(getApplicationContext(), "현재 지정된 외주업체와 다른 업체를 선택해주세요.");
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("알림");
        ad.setMessage(mTblCust.compname + "에 외주처리하시겠습니까?");
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SaveTask_Out().execute();
            }
        });
        ad.setNegativeButton("취소", null);
        ad.show();
    }

    // 상품선택 팝업
    final void startActOnFindProd() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ProdFindAct in the task forward
        // instead of stacking a new one. The pick returns with request code 1.
        Intent intent = new Intent(this, ProdFindAct.class);
        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1);
    }

    // 불량사유 선택 팝업
    final void startActOnFindPoor() {
        // Sends the selected row's fields, including result_midx and bad_qty, to MESMenuPoorAct
        // with request code 3. prod_qty is included only when the production field is non-empty.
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
        if (!editTextInput_prod.getText().toString().equals(""))
            intent.putExtra("prod_qty", Double.valueOf(editTextInput_prod.getText().toString().replace(",", "")));
        startActivityForResult(intent, 3);
    }

    /**
     * Takes one datetime string, escapes it, and updates start_dtm on the prod_result row matched
     * by the selected item's result_midx and orderseq. It returns WebUtil's raw reply, which
     * callers test for an "[ok]" prefix. onActivityResult waits on it with get(), while
     * StartTimeClickListener uses an asynchronous subclass.
     */
    class DateTimeUpdateClass extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String sSQL = "";
            String sResult = "";
            String strDateTime = strings[0];

            sSQL = "UPDATE prod_result AS s SET s.start_dtm = '" + escapeSql(strDateTime) + "' WHERE s.midx = " + mArrList.get(mListCurPos).result_midx + " AND s.orderseq = " + mArrList.get(mListCurPos).orderseq;
            sResult = WebUtil.getSqlExec(sSQL);

            return sResult;
        }
    }

    /**
     * Saves the selected row's result as a chain of SQL calls. First, when mRoutseq < 4, it
     * inserts the next step's prod_result. It then closes the current step's record with the
     * entered quantities. When mStay > 0, it splits the remainder into a new prod_order with two
     * prod_result records. Error branches set mErrorPoint and call remove() before returning
     * false.
     */
    class SaveTask extends AsyncTask<Void, Void, Boolean> {
        String sSQL1;
        String sSQL2;   // prod_result(검사)
        String sSQL8;   // prod_order
        String sSQL8_0, sSQL8_0_0;   // prod_order
        String sSQL8_1;   // prod_result(디핑)
        String sSQL8_2;   // prod_result
        String sSQL8_3;
        String sSQL3;
        String sSQL4;   // prod_result
        String sSQL5;
        String sSQL6;
        String sSQL_Error;
        String sResult;
        /**
         * rout_code starts as the next step's code, for example 3 for mRoutseq 2. For the last
         * step, mRoutseq 4, onPreExecute brings it back to 4 and marks the split order with
         * order_state "2" and last_yn "Y".
         */
        int rout_code = mRoutseq + 1;
        String order_state = "1";
        String last_yn = "N";

        @Override
        protected void onPreExecute() {
            if (mRoutseq == 4) {
                rout_code -= 1;
                order_state = "2";
                last_yn = "Y";
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String maxorderseq = "";
            String o_midx = "";

            // 다음 공정 실적 등록
            if (mRoutseq < 4) {

                // The next step's record takes the current orderseq plus one, for example 1
                // becomes 2. Its order_qty is this step's production quantity, and it starts open
                // with work_state '1'.
                int orderseq = mArrList.get(mListCurPos).orderseq + 1;

                try {
                    sSQL2 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty,"
                            + " prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx,"
                            + " data_creator, data_updater, data_created, data_updated) values ('" + mArrList.get(mListCurPos).code
                            + "', " + orderseq + ", " + rout_code + ", " + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode
                            + ", '', '', 0, " + txtAmount_prod + ", 0, 0, 0, 0, SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '"
                            + mArrList.get(mListCurPos).midx + "','" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
                    sResult = WebUtil.getSqlExec(sSQL2);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "검사 실적등록 실패";
                        return false;
                    }
                }
            }
            try {
                // Closes the current step's record with work_state '2', the entered prod and bad
                // quantities, mStay as stay_qty, and an end date and time. The record is matched
                // by order number, rout_code equal to mRoutseq, and the order's midx.
                sSQL4 = "update prod_result set data_updated = now(), data_updater = '" + myapp.getEmpCode() + "', work_state = '2'" + ", prod_qty = '" + txtAmount_prod + "', bad_qty = '" + txtAmount_bad
                        + "', stay_qty = '" + mStay + "', end_dt = SUBSTRING(NOW(),1,10), end_dtm = now() where order_no = '" + mArrList.get(mListCurPos).code + "' AND rout_code = '" + mRoutseq + "' AND order_midx = " + mArrList.get(mListCurPos).midx;
                sResult = WebUtil.getSqlExec(sSQL4);
            } catch (Exception e) {
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "컷팅 실적수정 실패";
                    remove("검사 실적등록 복구");
                    return false;
                }
            }
            // 분할처리 --------------------------------------------------------------------------------------------------

            if (mStay > 0) {
                try {
                    sSQL8_0_0 = "SELECT MAX(orderseq) FROM prod_order " + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'";
                    maxorderseq = WebUtil.getSqlResultString(sSQL8_0_0);
                } catch (Exception e) {
                    maxorderseq = "";
                    if (TextUtils.isEmpty(maxorderseq)) {
                        mErrorPoint = "작업지시번호 조회 실패";
                        remove("검사 실적등록 복구");
                        remove("컷팅 실적수정 복구");
                        return false;
                    }
                }

                try {
                    // The split order copies the row's order number, equipment, product and plan
                    // fields, takes mStay as order_qty, and uses the first ten characters of the
                    // order number as order_dt.
                    sSQL8 = "INSERT INTO prod_order (order_no, order_num, orderseq, rout_code, equip_code, code, order_dt, order_qty, order_state, confirm_yn, last_yn, remark, plan_midx, plan_hour_s, plan_hour_e,"
                            + " data_creator, data_updater, data_created, data_updated) values ('" + mArrList.get(mListCurPos).code + "', " + mArrList.get(mListCurPos).order_num + ", " + (Integer.valueOf(maxorderseq) + 1) + ", " + rout_code + ", " + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode + ", '" + mArrList.get(mListCurPos).code.substring(0, 10) + "', " + mStay + ", '" + order_state + "', 'Y', '" + last_yn + "', '', " + mArrList.get(mListCurPos).plan_midx + ", '" + mArrList.get(mListCurPos).plan_hour_s + "', '" + mArrList.get(mListCurPos).plan_hour_e + "',"
                            + " '" + myapp.getEmpCode() + "', '" + myapp.getEmpCode() + "', now(), now())";
                    sResult = WebUtil.getSqlExec(sSQL8);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "분할처리 작업지시 등록 실패";
                        remove("검사 실적등록 복구");
                        remove("컷팅 실적수정 복구");
                        return false;
                    }
                }

                try {
                    sSQL8_0 = "SELECT midx FROM prod_order " + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'" + " AND orderseq = " + (Integer.valueOf(maxorderseq) + 1);
                    o_midx = WebUtil.getSqlResultString(sSQL8_0);
                } catch (Exception e) {
                    o_midx = "";
                    if (TextUtils.isEmpty(o_midx)) {
                        mErrorPoint = "작업지시 고유번호 조회 실패";
                        remove("컷팅 실적등록 복구");
                        remove("디핑 실적수정 복구");
                        remove(maxorderseq + "1");
                        return false;
                    }
                }
                try {
                    // The first result record of the split order has orderseq 1 and rout_code 2.
                    // It is written already finished, with work_state '2', mStay as both order and
                    // produced quantity, and the start and end times set to now.
                    sSQL8_1 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty,"
                            + " prod_qty, bad_qty, out_qty, box_qty,"
                            + " start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx,"
                            + " data_creator, data_updater, data_created, data_updated) values ('" + mArrList.get(mListCurPos).code + "', 1, 2, "
                            + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode
                            + ", '', '', 0, " + mStay + ", " + mStay + ", 0, 0, 0"
                            + ", SUBSTRING(NOW(),1,10), now(), SUBSTRING(NOW(),1,10), now(), '2', '" + o_midx + "',"
                            + "'" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
                    sResult = WebUtil.getSqlExec(sSQL8_1);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "분할처리 디핑 등록 실패";
                        remove("컷팅 실적등록 복구");
                        remove("디핑 실적수정 복구");
                        remove(maxorderseq + "1");
                        return false;
                    }
                }

                try {
                    // The second record has orderseq 2 and rout_code 3. It is open, with
                    // work_state '1', mStay as order_qty, zero production, and the original row's
                    // out_ccode carried over.
                    sSQL8_2 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty,"
                            + " prod_qty, bad_qty, out_qty, box_qty,"
                            + " start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx,"
                            + " data_creator, data_updater, data_created, data_updated, out_ccode) values ('" + mArrList.get(mListCurPos).code + "', 2, 3, "
                            + mArrList.get(mListCurPos).ecode + ", " + mArrList.get(mListCurPos).pcode
                            + ", '', '', 0, " + mStay + ", 0, 0, 0, 0"
                            + ", SUBSTRING(NOW(),1,10), now(), '', NULL, '1', '" + o_midx + "',"
                            + "'" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now(), " + mArrList.get(mListCurPos).out_ccode + ")";
                    sResult = WebUtil.getSqlExec(sSQL8_2);
                } catch (Exception e) {
                    if (!sResult.startsWith("[ok]")) {
                        mErrorPoint = "분할처리 검사 등록 실패";
                        remove("컷팅 실적등록 복구");
                        remove("디핑 실적수정 복구");
                        remove(maxorderseq + "1");
                        remove("분할처리 디핑등록 복구");
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismisses the progress dialog if it is showing. It then reports mErrorPoint on
            // failure, or confirms the save and reloads on success.
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if (success == false) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MESMenu2_2Act.this);
                ad.setTitle("알림");
                ad.setMessage(mErrorPoint + "에서 오류발생");
                ad.setPositiveButton("확인", null);
                ad.show();
            } else {
                MJToast.Show(getApplicationContext(), "저장되었습니다.");
                queryList();
            }
        }
    }

    // 외주처리
    private class SaveTask_Out extends AsyncTask<Void, Void, Boolean> {
        /**
         * Sets out_ccode to the chosen customer's code on the rout_code 3 prod_result record of
         * the selected order. Only a reply starting with "[ok]" counts as success; any other reply
         * sets mErrorPoint to "sSQL4".
         */
        String sSQL1, sSQL2, sSQL3, sSQL4, sSQL5, sSQL6, sSQL8, sSQL8_0, sSQL8_0_0, sSQL8_1, sSQL8_2, sSQL8_3;
        String sResult;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            sSQL4 = "update prod_result set data_updated = now(), data_updater = '" + myapp.getEmpCode() + "', out_ccode = " + mTblCust.code + " where order_no = '" + mArrList.get(mListCurPos).code
                    + "' AND rout_code = 3 AND order_midx = " + mArrList.get(mListCurPos).midx;
            sResult = WebUtil.getSqlExec(sSQL4);
            if (!sResult.startsWith("[ok]")) {
                mErrorPoint = "sSQL4";
                return false;
            } else {
                return true;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if (success == false) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MESMenu2_2Act.this);
                ad.setTitle("알림");
                ad.setMessage(mErrorPoint + "에서 오류발생");
                ad.setPositiveButton("확인", null);
                ad.show();
            } else {
                mArrList.clear();
                MJToast.Show(getApplicationContext(), "저장되었습니다.");
                queryList();
                // The name shown here is what OutResultEvent compares against the next time a
                // company is picked.
                TextView_Outcust.setText(mTblCust.compname);
                mBtn_Out_All.setText("외주처 변경");
            }
        }
    }

    /**
     * Runs compensating SQL chosen by a label. Each named case deletes or resets one record tied
     * to the selected row. Any other argument is used as an orderseq, and the prod_order row with
     * that sequence is deleted. An exception shows a toast and ends the method.
     */
    private void remove(String arg) {
        String sSQL4 = "";
        String sSQL2 = "";
        String sSQL1 = "";
        String sSQL6 = "";
        String sResult;

        switch (arg) {
            case "분할처리 디핑등록 복구":
                try {
                    sSQL2 = "DELETE FROM prod_result WHERE order_midx = " + mArrList.get(mListCurPos).midx + " AND order_no = " + mArrList.get(mListCurPos).code + " AND orderseq = 1";
                    sResult = WebUtil.getSqlExec(sSQL2);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "분할처리 디핑등록 복구 실패");
                    return;
                }
                break;
            case "검사 실적등록 복구":
                try {
                    sSQL6 = "DELETE FROM prod_result WHERE order_midx = " + mArrList.get(mListCurPos).midx + " AND order_no = " + mArrList.get(mListCurPos).code + " AND orderseq = 2";
                    sResult = WebUtil.getSqlExec(sSQL6);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "검사 실적등록 복구 실패");
                    return;
                }
                break;
            case "컷팅 실적수정 복구":
                try {
                    // Reopens the rout_code 3 record: work_state back to '1', quantities zeroed,
                    // and the end date and time cleared.
                    sSQL4 = "UPDATE prod_result SET data_updated = now(), data_updater = '" + myapp.getEmpCode() + "', work_state = '1'" + ", prod_qty = 0, bad_qty = 0, stay_qty = 0, end_dt = '', end_dtm = NULL WHERE order_no = '" + mArrList.get(mListCurPos).code + "' AND rout_code = 3 AND order_midx = " + mArrList.get(mListCurPos).midx;
                    sResult = WebUtil.getSqlExec(sSQL4);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "컷팅 실적수정 복구 실패");
                    return;
                }
                break;
            case "재고 수정 복구":
                try {
                    // Subtracts txtAmount_prod from the scode 1 stock row for this product at the
                    // user's office code.
                    sSQL4 = "UPDATE stock_current SET qty = qty - " + txtAmount_prod + " " + "WHERE pcode = " + mArrList.get(mListCurPos).pcode + " AND ocode = " + myapp.getOfcCode() + " AND scode = 1";
                    sResult = WebUtil.getSqlExec(sSQL4);
                } catch (Exception e) {

                    MJToast.Show(getApplicationContext(), "재고 수정 복구 실패");
                    return;
                }
                break;
            case "재고 등록 복구":
                try {
                    sSQL4 = "DELETE FROM stock_current WHERE pcode = " + mArrList.get(mListCurPos).pcode + " AND ocode = " + myapp.getOfcCode() + " AND scode = 1 AND scode = " + txtAmount_prod;
                    sResult = WebUtil.getSqlExec(sSQL4);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "재고 등록 복구 실패");
                    return;
                }
                break;

            case "컷팅 실적등록 복구":
                try {
                    sSQL2 = "DELETE FROM prod_result WHERE order_midx = " + mArrList.get(mListCurPos).midx + " AND order_no = " + mArrList.get(mListCurPos).code + " AND orderseq = 1";
                    sResult = WebUtil.getSqlExec(sSQL2);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "컷팅 실적등록 복구 실패");
                    return;
                }
                break;

            case "디핑 실적수정 복구":
                try {
                    // Reopens the rout_code 2 record the same way and also zeroes los_weight.
                    sSQL4 = "UPDATE prod_result SET data_updated = now(), data_updater = '" + myapp.getEmpCode() + "', work_state = '1'" + ", prod_qty = 0, bad_qty = 0, stay_qty = 0, los_weight = 0, end_dt = '', end_dtm = NULL WHERE order_no = '" + mArrList.get(mListCurPos).code + "' AND rout_code = 2 AND order_midx = " + mArrList.get(mListCurPos).midx;
                    sResult = WebUtil.getSqlExec(sSQL4);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "디핑 실적수정 복구 실패");
                    return;
                }
                break;

            // 분할처리 작업지시 등록 복구 (arg는 작업지시 순번)
            default:
                try {
                    sSQL1 = "DELETE FROM prod_order WHERE order_no = '" + mArrList.get(mListCurPos).code + "' AND orderseq = " + arg;
                    sResult = WebUtil.getSqlExec(sSQL1);
                } catch (Exception e) {
                    MJToast.Show(getApplicationContext(), "분할처리 작업지시 등록 복구 실패");
                    return;
                }
                break;

        }

    }

    // SQL 문자열 리터럴에 넣을 값 이스케이프
    private static String escapeSql(String value) {
        // Doubles each backslash first and then each single quote, so a'b\c becomes a''b\\c. A
        // null value throws NullPointerException.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Builds and runs the list query on a background thread, collecting rows into its own
     * mNewList. Only onPostExecute touches mArrList, so the adapter's list changes on the UI
     * thread.
     */
    private class LoadTask extends AsyncTask<String, Void, Boolean> {
        private String m_date;
        private final ArrayList<MESMenu2Item> mNewList = new ArrayList<MESMenu2Item>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            String start_dt = mBtnDate1.getText().toString();
            String end_dt = mBtnDate2.getText().toString();

            String sql = "";
            String prodname = mEtxt_find_prodname.getText().toString();

            // The base filter keeps open records (work_state '1') of the current step at the
            // user's office. It then adds either the scanned order and lot sequence, or an
            // inclusive start_dt range between the two date buttons.
            sql = " where b.rout_code='" + mRoutseq + "'" + " AND b.work_state = '1'" + " AND d.ocode = " + myapp.getOfcCode();

            if (mBarcodeOrderno != "") {
                sql += " AND a.order_no = '" + escapeSql(mBarcodeOrderno) + "'";
                sql += " AND a.orderseq = '" + escapeSql(mBarcodeOrderseq) + "'";
            } else {
                if (start_dt != "" && end_dt != "") {
                    sql += " AND b.start_dt BETWEEN '" + escapeSql(start_dt) + "' AND '" + escapeSql(end_dt) + "'";
                }

            }


            // Joins orders, products, product details, open results, equipment and the optional
            // customer. IFNULL makes out_ccode -1 and comp_name empty when no outsourcing company
            // is set, so getInt and getString below do not meet nulls for those two columns.
            String query = "SELECT a.order_no AS code, p.code AS pcode, p.name AS prodname, p.norm AS prodnorm, a.equip_code AS ecode," + " a.order_qty AS order_qty, b.order_qty AS qty, a.midx, b.orderseq, b.midx AS result_midx"
                    + ", a.data_created" + ", a.order_num, a.orderseq AS orderLOT_seq" + ", a.plan_midx, a.plan_hour_s, a.plan_hour_e" + ", e.equip_name"
                    + ", p.cst_cutting_yn"
                    + ", b.out_qty, b.bad_qty, b.work_state, b.rout_code, b.los_weight"
                    + ", IFNULL(b.out_ccode, -1) AS out_ccode, IFNULL(c.comp_name,'') AS comp_name"
                    + ", b.start_dtm"
                    + " from prod_order a inner join product_m p on a.code = p.code"
                    + " inner join product_d AS d on (a.code = d.pcode AND d.pcode > 1)"
                    + " INNER JOIN prod_result AS b ON (a.order_no = b.order_no "
                    + " AND a.midx = b.order_midx"
                    + " AND b.work_state = 1)"
                    + " INNER JOIN equip AS e ON (a.equip_code = e.equip_code)"
                    + " LEFT JOIN customers AS c ON (b.out_ccode = c.code)";



            // The product filter is an exact name match, not a pattern.
            if (prodname.length() > 0) {
                query += sql + " AND p.name = '" + escapeSql(prodname) + "'";
                query += " order by a.order_no , a.orderseq";
            } else
                query += sql + " order by a.order_no , a.orderseq";



            JSONArray jArr = WebUtil.getJSArraySQL(query);
            // When the request fails, onPostExecute still runs and replaces the list with the
            // empty mNewList, so the screen shows the no-records toast.
            if (jArr == null) return false;
            for (int i = 0; i < jArr.length(); i++) {
                try {
                    JSONObject jObj = jArr.getJSONObject(i);
                    MESMenu2Item m = new MESMenu2Item(jObj.getString("code"), jObj.getInt("order_num")
                            , jObj.getInt("orderLOT_seq")
                            , jObj.getString("pcode"), jObj.getString("prodname")
                            , jObj.getString("prodnorm"), jObj.getString("ecode")
                            , jObj.getString("equip_name")
                            , jObj.getDouble("qty")
                            , jObj.getDouble("order_qty")
                            , jObj.getDouble("out_qty")
                            , jObj.getDouble("bad_qty")
                            , jObj.getInt("plan_midx")
                            , jObj.getString("plan_hour_s"), jObj.getString("plan_hour_e")
                            , jObj.getInt("midx"), jObj.getInt("orderseq")
                            , jObj.getInt("result_midx")
                            , jObj.getString("data_created")
                            , jObj.getInt("cst_cutting_yn")
                            , jObj.getInt("out_ccode")
                            , jObj.getString("comp_name")
                            , jObj.getString("start_dtm")
                            , jObj.getInt("work_state")
                            , jObj.getInt("rout_code")
                            , jObj.getDouble("los_weight")
                    );
                    mNewList.add(m);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    break;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mArrList.clear();
            mArrList.addAll(mNewList);
            if (mArrList.size() == 0)
                MJToast.Show(getApplicationContext(), "해당 내역이 한건도 없습니다.");




            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = true;

            // After a barcode load, row 0 is selected and opened in CTS_Dialog. The order filter
            // is then cleared, so the next load uses the date range again.
            if (mBarcodeOrderno != "") {
                mListCurPos = 0;
                ClickEvent();
                mBarcodeOrderno = "";
            }
        }
    }

    /**
     * This watcher runs only while the production field has focus and mIsFocusProd is set. It
     * rejects text longer than 10 characters, or a production plus bad quantity above the row's
     * qty minus out_qty, and restores mOldProd. For example, with qty 100, out_qty 30 and bad 10,
     * any production above 60 is refused.
     */
    TextWatcher txtProdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            if (mIsFocusProd == false)
                return;
            if (editTextInput_prod.getText().length() > 10) {
                AlertDialog.Builder ad = new AlertDialog.Builder(MESMenu2_2Act.this);
                ad.setTitle("확인");
                ad.setMessage("10자를 초과하여 입력할 수 없습니다.");
                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ad.show();
                editTextInput_prod.setText(mOldProd);
                return;
            } else if (ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum()) + ViewUtil.parseDouble(editTextInput_bad, myapp.getQntDecNum()) > mArrList.get(mListCurPos).qty - mArrList.get(mListCurPos).out_qty) {
                // 실적수량과 불량수량의 합이 지시수량 보다 크면 막아버림
                AlertDialog.Builder ad = new AlertDialog.Builder(MESMenu2_2Act.this);
                ad.setTitle("확인");
                ad.setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.");
                ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ad.show();
                editTextInput_prod.setText(mOldProd);
                return;
            }

            // Skips the rewrite when the text already equals mResult, which is the case when this
            // callback fires again for the setText just below. Otherwise the comma-free number is
            // reformatted and the cursor moves to the end.
            if (!TextUtils.isEmpty(arg0.toString()) && (!arg0.toString().equals(mResult))) {
                mResult = myapp.getQntFormat(Double.parseDouble(arg0.toString().replaceAll(",", "")));
                editTextInput_prod.setText(mResult);
                editTextInput_prod.setSelection(mResult.length());
            }
            // Saved after every accepted change so the next rejection can roll back to it.
            mOldProd = editTextInput_prod.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
