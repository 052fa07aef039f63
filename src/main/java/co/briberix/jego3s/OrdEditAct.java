/*
 * Screen for entering and editing one order document for one customer on one date: a purchase
 * order when bizmode is 0, using buy_ord_m and buy_ord_d, otherwise a sales order using sale_ord_m
 * and sale_ord_d. A customer is confirmed first through CustFindAct, which sets mTblCust and tags
 * mEdtCName with its code; LoadTask then loads the latest matching order's memo, delivery date and
 * rows into mArrList, which OrdEditAdt shows. Each product search leads to OrdEditProdAct, which
 * returns the entered row with its order number; onActivityResult merges that row into mArrList,
 * and dispTotal recomputes the totals line. Memo and delivery-date edits go to the server as SQL
 * through SqlExecTask, and row deletions go through DelTask. The sheet can also be printed on
 * several receipt printer kinds, mailed as an HTML attachment, or copied into a linked office's
 * order. mOrdNo, mListCurPos and mMultiIndex are shared state that callbacks read after
 * asynchronous round trips.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500PrintUtill;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.OrdEditAdt;
import co.briberix.jego3s.adt.OrdEditMainItem;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdEditAct extends Jego3SAppCompatActivity {
    /**
     * Created anew by printXPDA before each XPDA print and then read by PrintTaskXPDA on its
     * worker thread.
     */
    private XPDAPrint mXPDAPrint;

    /**
     * Both Woosim objects are created in startWoosimService; mWoosimHandler then drives them
     * through connecting, printing and stopping.
     */
    private WoosimService mWoosim;
    private WoosimManager mPrintService;
    /**
     * Set by initBluetoothConnection; startWoosimService reads the paired devices from it, so a
     * Woosim print needs that call to have run first.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Rows of the open order, in server seq order unless the user re-sorts them. OrdEditAdt shows
     * this list unless completed rows are hidden, and onSaveInstanceState stores it under
     * "ArrList".
     */
    private ArrayList<OrdEditMainItem> mArrList;
    /**
     * AdapterUpdatePayment replaces this adapter, rather than just refreshing it, whenever the
     * backing list switches between mArrList and the filtered copy.
     */
    private OrdEditAdt mListAdapt;

    private Button mBtnDate, mBtnDelDate;
    private Button mBtnDateCall;
    /**
     * mEdtCName's tag holds the confirmed customer code and is null while the user is still typing
     * a search. In the new layout, mSpinFindPType_new is an EditText that takes the spinner's
     * place and opens a single-choice dialog.
     */
    private EditText mEdtCName, mEdtPName,mSpinFindPType_new;
    /**
     * mTxtEditing points at the view whose text an ACT_DATA_INPUT result overwrites; mOnClickData
     * sets it to mTxtBigo.
     */
    private TextView mTxtBigo, mTitle, mTxtEditing, mTxtSaleTot;
    private android.widget.Spinner mSpinFindPType;
    private View mLayoutFindProd, mLayoutListHead, mLayoutBtns, mLayoutTot;
    private ListView mLstvMain;
    /**
     * One progress dialog shared by every AsyncTask here; tasks check isShowing before dismissing
     * it, because their runs can overlap.
     */
    private ProgressDialog mProgDiag;
    private SharedPreferences mSharePref;
    private ImageView mBluetoothStatus;

    private CheckBox mChkPaymentHide;
    /**
     * Customer of the open order. It stays null until a customer is found or an order is passed
     * in. Product search, printing and mail read it directly, and they are reached only after a
     * customer is set.
     */
    TblCust mTblCust;

    /**
     * True while the order is new, which clearScreen or an empty load sets. startActOnFindProd
     * then checks the add right (flag 1) instead of the edit right (flag 2).
     */
    private boolean mNewData;
    /**
     * 0 means a purchase order and any other value a sales order. It is read from the "bizmode"
     * extra in both initViews and initGetIntent.
     */
    private int mBizMode = 1;
    /**
     * Position within mSelectedProds of the product whose add screen is open; -1 means no
     * multi-select chain is running.
     */
    private int mMultiIndex = -1;
    private Parcelable[] mSelectedProds;

    /**
     * Taken from the "sale_show_stock" preference; it is only forwarded to ProdFindAct as
     * "showstock".
     */
    private boolean mIsShowStock = false;

    /**
     * Master and detail table names, chosen in initGetIntent from mBizMode and spliced into every
     * SQL string in this class.
     */
    private String m_Table_m;
    private String m_Table_d;

    private MyApp myapp;
    /**
     * Printer kind from the "printer_kind" preference, "none" when unset. The print code matches
     * some kinds exactly and others by substring.
     */
    private String mDeviceKind;
    private Toolbar mTopToolbar;

    /**
     * Scanner kind from the preferences. onPause uses it to skip unregistering for the built-in
     * scanners, which get a static back-reference to this activity instead of the broadcast
     * receiver.
     */
    private String mScannerKind = "";
    /**
     * Mirrors the hide-completed checkbox; while it is true, dispTotal and the HTML sheet read
     * mArrListNotPayment instead of mArrList.
     */
    private boolean IsHidePayment = false;

    /**
     * Filtered copy built by AdapterUpdatePayment; it is only current while IsHidePayment is true.
     */
    private ArrayList<OrdEditMainItem> mArrListNotPayment;

    /**
     * Passed to OrdEditProdAct on every add. Once the admin confirmation in startActOnFindProd
     * sets it, nothing in this class clears it again.
     */
    private boolean m_bPassLimitbaln = false;    // 한도초과 체크를 한번했는지 여부     물품추가시 중복으로 한도초과 처리가 됨으로  한번만 할 수 있게 하는 변수.

    /**
     * Last sort chosen. sortMainList reads it to decide whether to reverse after sorting, so it
     * must be set before that call.
     */
    private int m_iSortPosition = 0;           // 정렬 포지션
    /**
     * These values equal the sort submenu item ids MENU_LIST_0 to MENU_LIST_3, which is how
     * setListSort maps a menu item straight to a sort.
     */
    private final int SORT_PNAME_ASC = 0;
    private final int SORT_PNAME_DESE = 1;
    private final int SORT_QNT_ASC = 2;
    private final int SORT_QNT_DESC = 3;

    /**
     * Group ids tell onOptionsItemSelected which action an item belongs to. Group 3 holds only the
     * sort submenu parent, which has no handler, and group 4 holds the four sort items.
     */
    private final int OPTION_MENU_GROUP_ID_0 = 0;
    private final int OPTION_MENU_GROUP_ID_1 = 1;
    private final int OPTION_MENU_GROUP_ID_2 = 2;
    private final int OPTION_MENU_GROUP_ID_3 = 3;
    private final int OPTION_MENU_GROUP_ID_4 = 4;


    /**
     * Starts the platform speech recognizer. Callers pass "CUST" to get request code 7
     * (ACT_CUST_VOICE); any other value gets 8 (ACT_PROD_VOICE). onActivityResult then puts the
     * first match into the matching search field and starts that search.
     */
    private void voice(String Kind) {
        String CellCall = "";
        int REQ_CODE_CELL = 0;
        if (Kind == "CUST") {
            CellCall = "거래처 검색 조건을 말해주세요";
            REQ_CODE_CELL = 7;
        } else {
            CellCall = "상품 검색 조건을 말해주세요";
            REQ_CODE_CELL = 8;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, CellCall); // 유저에게 보여질 메시지
        // Up to 20 candidates come back, but onActivityResult uses only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        startActivityForResult(intent, REQ_CODE_CELL);
    }

    /*
     * 다른 화면에서 돌아온 결과 처리
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled child screen returns no data, so nothing below runs. For the same reason,
        // cancelling an add screen ends a multi-select chain at that product.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Clears and hides the keyboards after every returning screen. Failures here are only
        // logged, so the result below is still handled.
        try {
            if (mSharePref.getBoolean("clear_search_word", false)) {
                mEdtPName.setText("");
            }
            myapp.TargetKeyBoardHide(mEdtPName);

            mEdtCName.clearFocus();
            myapp.TargetKeyBoardHide(mEdtCName);
            myapp.ScreenKeyBoardHide(OrdEditAct.this);

        } catch (Exception ex) {
            Log.d("", ex.toString());
        }

        switch (requestCode) {
            case ACT_PROD_ADD: // 상품입력
                // Row returned by OrdEditProdAct. is_same_existed says the row was summed into an
                // existing row of the same product instead of being appended.
                TblOrdD tblordd = intent.getExtras().getParcelable("tblordd"); // 입력한 물품 정보
                Boolean is_same_existed = intent.getBooleanExtra("is_same_existed", false);

                // With no rows yet, this is the first item of a new order, so the order number is
                // taken from the returned row. Until now mOrdNo was 0 and memo edits could not be
                // saved, so the memo typed so far is written to the master row here.
                if (mArrList.size() == 0) { // 새거래내역의 첫 물품
                    mOrdNo = tblordd.ordno;
                    // 비고를 거래내역에도 업데이트
                    String bigo = mTxtBigo.getText().toString();
                    if (!TextUtils.isEmpty(bigo)) {
                        String sql = "update " + m_Table_m + " set remarks = '" + WebUtil.addSlashes(bigo) + "' where midx = " + String.valueOf(mOrdNo);
                        new SqlExecTask().execute(sql);
                    }

                    //웹링크이거나 노바식스인경우 배송담당자 코드 변경
                    if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                        // For the two corporation IDs checked above, with the authority-limit flag
                        // on, the new master row's delivery charge code is set to this employee.
                        // execute().get() makes this method wait for that update before
                        // continuing.
                        if (MyApp.Weblink_authority_limit_yn) {       // weblink 권한한도를 사용함...
                            UpdateWebLinkChargeCode task = null;
                            task = new UpdateWebLinkChargeCode();
                            try {
                                String string = task.execute().get();
                            } catch (Exception e) {
                                Log.e("OrdEditAct", "OrdEditAct Error : " + e.getMessage());
                            }
                        }
                    }
                }

                // Finds the merged row by seq, takes the new quantity from the returned row, and
                // moves the selection to it.
                if (is_same_existed) {
                    for (int i = 0; i < mArrList.size(); i++) {
                        OrdEditMainItem mitem = mArrList.get(i);
                        if (mitem.seq == tblordd.seq) {
                            mitem.qnt = tblordd.qnt;
                            mListAdapt.notifyDataSetChanged();
                            mLstvMain.setSelection(i);

                            break;
                        }
                    }
                } else {
                    // New row built from the returned detail plus the "barcode" extra, which is
                    // read from the intent rather than from the TblOrdD.
                    OrdEditMainItem item = new OrdEditMainItem(
                            tblordd.ordno,
                            tblordd.seq,
                            tblordd.pcode,
                            tblordd.pname,
                            tblordd.pnorm,
                            intent.getStringExtra("barcode"),
                            tblordd.price,
                            tblordd.qnt,
                            tblordd.box_qty,
                            tblordd.pce_qty,
                            tblordd.sup_amt,
                            tblordd.vat,
                            tblordd.dc,
                            tblordd.bigo,
                            tblordd.tot_amt,
                            tblordd.cancel_qty,
                            tblordd.out_tot_qty
                    );

                    mArrList.add(item);
                    mListAdapt.notifyDataSetChanged();
                    mLstvMain.setSelection(mArrList.size() - 1);
                }

                dispTotal();

                // 멀티모드면 다음 상품추가
                if (mMultiIndex != -1 && ++mMultiIndex < mSelectedProds.length) {
                    // With three products selected, ACT_FIND_PROD starts index 0. Each return here
                    // pre-increments mMultiIndex, so products 1 and 2 are started next. The third
                    // return makes it 3, which is not below 3, so the chain ends and the selection
                    // is cleared.
                    startActOnAdd((TblProd) mSelectedProds[mMultiIndex], 0, true);
                } else {
                    mMultiIndex = -1;
                    mSelectedProds = null;
                }
                break;

            case ACT_PROD_EDIT: // 상품수정
                // mListCurPos is set by startActOnEdit; -1 means it was reset, for example by a
                // reload, while the edit screen was open.
                if (mListCurPos == -1) {
                    MJToast.Show(getApplicationContext(), "ERR: INVALID_POSITION " + Integer.toString(mListCurPos));
                } else if (resultCode == RESULT_OK) { // 수정
                    // Only the fields below are copied; the row keeps its order number and seq.
                    TblOrdD tblordd1 = (TblOrdD) intent.getExtras().getParcelable("tblordd"); // 입력한 물품 정보
                    OrdEditMainItem item1 = mArrList.get(mListCurPos);
                    item1.prodName = tblordd1.pname;
                    item1.prodNorm = tblordd1.pnorm;
                    item1.barCode = intent.getStringExtra("barcode");
                    item1.price = tblordd1.price;
                    item1.qnt = tblordd1.qnt;
                    item1.total = tblordd1.tot_amt;
                    item1.box_qty = tblordd1.box_qty;

                    mListAdapt.notifyDataSetChanged();

                    dispTotal();
                } else if (resultCode == RESULT_FIRST_USER) { // 삭제
                    // RESULT_FIRST_USER means the row was deleted from the edit screen, so it is
                    // only removed from the local list, without a DelTask.
                    mArrList.remove(mListCurPos);
                    mListAdapt.notifyDataSetChanged();

                    dispTotal();
                }
                break;

            case ACT_FIND_CUST: // 거래처검색
                // The tag is cleared before setText so txtCNameWatcher does not hide the order
                // area. Setting the code afterwards marks the customer as confirmed, and
                // queryList(0) loads its latest order for the shown order date.
                mTblCust = intent.getExtras().getParcelable("tblcust");

                mEdtCName.setTag(null);
                // The "save_check_cust_name" preference shows the full company name in the field
                // instead of the alias.
                if (mSharePref.getBoolean("save_check_cust_name", false)) {
                    mEdtCName.setText(mTblCust.compname);
                } else {
                    mEdtCName.setText(mTblCust.compalias);
                }

                mEdtCName.setTag(mTblCust.code);
                queryList(0);
                break;
            case ACT_FIND_PROD: // 제품검색
                // Keeps the search type the finder screen ended on, both in the field and in
                // "ordedit_prodtype_index". The extra defaults to the current choice, and any
                // failure is ignored so the product flow still runs.
                try {
                    int type = 0;
                    if (myapp.isUseNewLayOut) {
                        int prodtype_index = mSharePref.getInt("saleedit_prodtype_index", 0);

                        type = intent.getIntExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)));
                        ViewUtil.setEditTextStringByIndex(myapp,mSpinFindPType_new,getResources().getStringArray(R.array.find_type_prod),type);
                    } else {
                        type = intent.getIntExtra("find_type", mSpinFindPType.getSelectedItemPosition());
                        mSpinFindPType.setSelection(type);
                    }

                    SharedPreferences.Editor prefEditor = mSharePref.edit();
                    prefEditor.putInt("ordedit_prodtype_index", type);
                    prefEditor.commit();
                } catch (Exception ex) {
                }

                // Multi-select starts the chain at index 0 with the first selected product; the
                // ACT_PROD_ADD branch starts the later ones.
                if (intent.getBooleanExtra("multi_selected", false)) {
                    mSelectedProds = intent.getExtras().getParcelableArray("tblprod_multi");
                    mMultiIndex = 0; // 인덱스저장
                    startActOnAdd((TblProd) mSelectedProds[mMultiIndex], intent.getIntExtra("barcodetype", 0), true);
                } else {
                    mSelectedProds = null;
                    mMultiIndex = -1;
                    startActOnAdd((TblProd) intent.getExtras().getParcelable("tblprod"), intent.getIntExtra("barcodetype", 0), false);
                }
                break;

            case ACT_FIND_ORD:
                // An order picked in OrdListAct opens the same way as an order passed to this
                // screen at start.
                resultOrdList(intent);
                break;

            case ACT_DATA_INPUT: // 항목입력
                // Only a changed value is applied. It is saved to the master row only when an
                // order exists (mOrdNo > 0); otherwise it waits for the first added item to save
                // it.
                String dataval = intent.getStringExtra("newdataval");
                if (dataval != null && !dataval.equals(mTxtEditing.getText().toString())) {
                    mTxtEditing.setText(dataval);

                    if (mOrdNo > 0) {
                        String sql = "update " + m_Table_m + " set remarks = '" + WebUtil.addSlashes(dataval) + "' where midx = " + String.valueOf(mOrdNo);
                        new SqlExecTask().execute(sql);
                    }
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initPrintSetting();
                } else if (mDeviceKind.toLowerCase().contains("xpda")) { // xpda면 별도 프린터
                    initPrintSetting();
                } else { // Bluetooth가 비활성인 경우
                    MJToast.Show(getApplicationContext(), "블루투스 장치에 연결할 수 없습니다.");
                }
                break;
            case ACT_CUST_VOICE:
                // Element 0 of the recognizer's results is its best match and becomes the search
                // text.
                ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String[] spokenWords = new String[matches.size()];
                matches.toArray(spokenWords);

                mEdtCName.setText(spokenWords[0] + "");
                startActOnFindCust(false);
                break;
            case ACT_PROD_VOICE:
                ArrayList<String> pmatches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String[] pspokenWords = new String[pmatches.size()];
                pmatches.toArray(pspokenWords);

                mEdtPName.setText(pspokenWords[0] + "");
                startActOnFindProd();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lite version cannot use this screen, so it closes before any layout is set.
        if (((MyApp) getApplication()).isLiteVer()) {
            MJToast.Show(getApplicationContext(), "조회용 버전은 이 메뉴를 사용할 수 없습니다.");
            finish();
            return;
        }

        if (((MyApp) getApplication()).isUseNewLayOut) {
            setContentView(R.layout.ord_edit_main_new);
        } else {
            setContentView(R.layout.ord_edit_main);
        }

        // Must run before initGetIntent, which writes to the views and uses the myapp reference
        // that this call sets up.
        initActivityCommon(savedInstanceState);

        if (!initGetIntent(savedInstanceState)) {
            finish();
            return;
        }

        // 구매일때 색 변경
        if (mBizMode == 0) {

            mLayoutListHead.setBackgroundResource(R.drawable.layout_list_header_buy);

            if (myapp.isUseNewLayOut) {
                ((TextView) findViewById(R.id.list_head_1)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_2)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_3)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_4)).setTextColor(Color.BLACK);
                ((TextView) findViewById(R.id.list_head_5)).setTextColor(Color.BLACK);
            }
        }

        mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
        // mUseCustBarcode lets a scanned code start a customer search and enables the scanner
        // status icon.
        mUseCustBarcode = mSharePref.getBoolean("scaner_custfind", false);

        if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
            Button btn_email = (Button) this.findViewById(R.id.btn_email);
            if (btn_email != null)
                btn_email.setVisibility(View.GONE);
        }

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // The built-in scanners (XPDA, PM500, PM90) deliver codes by calling ReadBarCodeData on
        // the activity stored in their static fields. An XPDA device with another scanner kind,
        // and any device not matched here, connect the Bluetooth scanner instead, whose codes
        // arrive through mScannerReceiver.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {               // XPDA는 2개이다.
                if (myapp.getScannerKind().equals("XPDA")) {        //xpda 스캐너
                    MyApp.mXPDAScanner.InitObject();
                    MyApp.mXPDAScanner.mOrdEditAct = OrdEditAct.this;
                    MyApp.mXPDAScanner.mActivityName = "mOrdEditAct";
                } else {  //블루투스
                    myapp.scannerConnect(true);
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {        //PM500 스캐너
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mOrdEditAct = OrdEditAct.this;
                    PM500ScannerUtill.mActivityName = "mOrdEditAct";
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {        //PM90 스캐너
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mOrdEditAct = OrdEditAct.this;
                    PM90ScannerUtill.mActivityName = "mOrdEditAct";
                }
            } else {
                myapp.scannerConnect(true);
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Apply to your existing action bar
        setSupportActionBar(toolbar);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here for the xpda check in onActivityResult; initPrintSetting reads it again
        // before each print.
        mDeviceKind = sharedPref.getString("printer_kind", "none");
        try {
            // Fetches the office's default storehouse in the background into mOfficeScode.
            new GetOfficeStoreCode().execute();
        } catch (Exception ex) {

        }

        if (mSharePref.getBoolean("show_open_keyboard", false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private Boolean mUseCustBarcode;

    /**
     * Runs after onCreate, which has already rebuilt mArrList from "ArrList" in initViews. This
     * restores the remaining state and shows the order area again when a customer was set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }
        mTblCust = (TblCust) savedInstanceState.getParcelable("TblCust");
        mListCurPos = savedInstanceState.getInt("ListCurPos", mListCurPos);
        mOrdNo = savedInstanceState.getInt("OrdNo");
        mNewData = savedInstanceState.getBoolean("NewData");

        if (mTblCust != null) {
            enableLayout(true);
        }
    }

    /**
     * Saves the list, customer, current row, order number and new-order flag, so a recreated
     * screen can reopen the same order without reloading it.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee code the screen cannot work, so it closes; the scanner setup below
        // still runs during this call.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        // Registration mirrors the onCreate setup: the built-in scanners get the static reference
        // again, and other scanners get the broadcast receiver, which onPause unregisters.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {        //xpda 스캐너
                    MyApp.mXPDAScanner.InitObject();
                    MyApp.mXPDAScanner.mOrdEditAct = OrdEditAct.this;

                    MyApp.mXPDAScanner.mActivityName = "mOrdEditAct";
                } else {  //블루투스
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentFilter);
                    barcodeStausImageChange();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {        //PM500 스캐너
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mOrdEditAct = OrdEditAct.this;
                    PM500ScannerUtill.mActivityName = "mOrdEditAct";
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mOrdEditAct = OrdEditAct.this;
                    PM90ScannerUtill.mActivityName = "mOrdEditAct";
                }
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                registerReceiver(mScannerReceiver, intentFilter);
                barcodeStausImageChange();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is only logged. onPause decides from the scanner-kind preference while onResume
        // decides from the device name, so the catch covers the cases where the two differ.
        if (myapp.isUseScanner()) {
            if (mScannerKind != null) {
                if (mScannerKind.equals("XPDA") || mScannerKind.equals("PM500") || mScannerKind.equals("PM90")) {
                    // 단말기 내장 스캐너는 리시버를 쓰지 않는다.
                } else {
                    try {
                        unregisterReceiver(mScannerReceiver);
                    } catch (IllegalArgumentException e) {
                        Log.d("OrdEditAct", e.toString());
                    }
                }
            } else {
                try {
                    unregisterReceiver(mScannerReceiver);
                } catch (IllegalArgumentException e) {
                    Log.d("OrdEditAct", e.toString());
                }
            }
        }
    }

    /**
     * Acts only when customer barcodes and a scanner are both enabled; the icon then shows the
     * result of scannerConnect(true, "").
     */
    private void barcodeStausImageChange() {
        if (mUseCustBarcode) {
            if (myapp.isUseScanner()) {
                if (myapp.scannerConnect(true, "")) {
                    if (myapp.isUseNewLayOut) {
                        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
                    } else {
                        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
                    }
                } else {
                    if (myapp.isUseNewLayOut) {
                        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
                    } else {
                        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
                    }

                }
            }
        }
    }

    /**
     * Single entry point for scanned codes from the built-in scanner classes and from
     * mScannerReceiver. The focused field decides the target, and nothing happens when neither
     * field qualifies.
     */
    public void ReadBarCodeData(final String value) {
        if (value == null) return;
        if (mEdtPName.isFocused()) {        //제품명 검색창에 포커스가 가 있으면
            if (myapp.isUseNewLayOut) {
                //스캔으로 상품검색을 시작한다.
                int prodtype_index = mSharePref.getInt("ordedit_prodtype_index", 0);
                // Switches the shown search type to index 4 unless the stored index is 0; the
                // stored preference itself is not changed here.
                if (prodtype_index != 0) {       //선택하기
                    ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
                }
            } else {
                // Types at index 0 and index 4 are left as they are; any other type is switched to
                // 4.
                if (mSpinFindPType.getSelectedItemPosition() != 4 && mSpinFindPType.getSelectedItemPosition() != 0) {    //상품코드가 아니면
                    mSpinFindPType.setSelection(4); //상품코드 검색을 한다.
                }
            }
            mEdtPName.setText(value);
            startActOnFindProd();

        } else if (mUseCustBarcode)
            if (mEdtCName.isFocused()) {              //거래처명 검색창에 포커스가 가 잇으면
                //스캔으로 거래처검색을 시작한다.
                mEdtCName.setText(value);
                startActOnFindCust(true);
            }
    }

    /**
     * Order matters here: myapp and mSharePref must exist before initViews reads the layout and
     * preference flags.
     */
    private void initActivityCommon(Bundle savedInstanceState) {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews(savedInstanceState);

    }

    private void initViews(Bundle savedInstanceState) {
        mBtnDate = (Button) findViewById(R.id.btn_orddate);

        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        // Typing after a customer was confirmed clears the tag and hides the order area; see
        // txtCNameWatcher.
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);

        if (myapp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }

        // Tapping the field's right-hand drawable searches customers without the barcode flag.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });


        mChkPaymentHide = (CheckBox) findViewById(R.id.chk_finish_payment);
        // mBizMode is read here too, because initViews runs before initGetIntent. The
        // hide-completed checkbox exists only for sales orders.
        mBizMode = getIntent().getIntExtra("bizmode", 1);

        if (mBizMode != 0) {
            mChkPaymentHide.setVisibility(View.VISIBLE);
            mChkPaymentHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The adapter is told first, then the list is swapped to the filtered copy or
                    // the full list.
                    mListAdapt.setAmtHide(isChecked);
                    IsHidePayment = isChecked;
                    AdapterUpdatePayment();
                }
            });
        } else {
            mChkPaymentHide.setVisibility(View.GONE);
        }

        mEdtPName = (EditText) findViewById(R.id.txt_prod_name);
        mTxtBigo = (TextView) findViewById(R.id.txt_bigo);
        mSpinFindPType = (android.widget.Spinner) findViewById(R.id.spin_find_type);


        if (myapp.isUseNewLayOut) {
            mSpinFindPType_new = (EditText) findViewById(R.id.spin_find_type_new);

            // The new layout shows the saved type as text; the index stored is the position in
            // R.array.find_type_prod.
            int prodtype_index = mSharePref.getInt("ordedit_prodtype_index", 0);
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), prodtype_index);

            mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(OrdEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    int select_index = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod));

                    builder1
                            .setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_prod, select_index,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ListView lv = ((AlertDialog) dialog).getListView();
                                            // The stored index is looked up by text in the same
                                            // array, so it equals the chosen position as long as
                                            // the array has no duplicate entries.
                                            Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                                            mSpinFindPType_new.setText(checkedItem.toString());

                                            SharedPreferences.Editor prefEditor = mSharePref.edit();
                                            prefEditor.putInt("ordedit_prodtype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(checkedItem.toString()));
                                            prefEditor.commit();

                                            dialog.dismiss();

                                            // Switches the keyboard to numeric when the chosen
                                            // type is the product-code entry.
                                            UpdateFindProductKeyboardState();
                                        }
                                    }
                            );

                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
            });
        } else {
            mSpinFindPType = (android.widget.Spinner) findViewById(R.id.spin_find_type);

            int prodtype_index = mSharePref.getInt("ordedit_prodtype_index", 0);
            mSpinFindPType.setSelection(prodtype_index);
            mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        }

        mLayoutFindProd = findViewById(R.id.layout_find_prod);

        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        // Each time the product field gains focus, its keyboard type follows the current search
        // type.
        mEdtPName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    UpdateFindProductKeyboardState();
                }
            }
        });

        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        mLayoutListHead = findViewById(R.id.layout_listhead);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        // Restores rows saved by onSaveInstanceState. The adapter below is bound to this list
        // object, so later changes to mArrList show after notifyDataSetChanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<OrdEditMainItem>();
        }

        if (myapp.isUseNewLayOut) {
            mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row_new, mArrList, myapp);
        } else {
            mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row, mArrList, myapp);
        }

        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        // A long press on a row opens the context menu with delete and product info.
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = (TextView) findViewById(R.id.lbl_saletot);
        mLayoutBtns = findViewById(R.id.layout_btns);
        mBtnDelDate = (Button) findViewById(R.id.btn_deldate);

        if (mSharePref.getBoolean("voice_search", false)) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }
    }

    // 출고완료 숨김 여부에 따라 목록 어댑터를 다시 만든다.
    private void AdapterUpdatePayment() {
        // A row is kept when its ordered quantity is 0, or when the absolute value of its
        // cancelled quantity is at least that of its dealt quantity. For example, qnt 10,
        // out_tot_qty 10, cancel_qty 0 is hidden, while qnt 10, out_tot_qty 0, cancel_qty 0 stays
        // because 0 >= 0.
        if (IsHidePayment) {
            if (mArrList != null) {
                mArrListNotPayment = new ArrayList<>();
                for (OrdEditMainItem obj : mArrList) {
                    //발주내역(기본값 0),삭제된내역(삭제수량), 거래내역은발주수량-주문수량 발주 수량이 0인 경우
                    double qty = obj.qnt;          //주문수량
                    double del_qty = obj.cancel_qty;              //삭제수량
                    double stock_qty = obj.out_tot_qty;         //거래수량
                    if (qty == 0) {         //구매처 등록시 발주 수량이 0인경우
                        mArrListNotPayment.add(obj);       //미출고가 안되었으니 보여진다.
                    } else if (Math.abs(stock_qty) < Math.abs(del_qty)) {
                        //삭제수량이 더 크면 보여진다.
                        mArrListNotPayment.add(obj);
                    } else if (Math.abs(del_qty) >= Math.abs(stock_qty)) { //삭제량이 거래수량 보다 같거나 크다면 삭제된 수량이다....
                        mArrListNotPayment.add(obj);       //미출고가 안되었으니 보여진다.
                    }
                }

                // A new adapter is needed because OrdEditAdt is bound to the list it was built
                // with.
                if (myapp.isUseNewLayOut) {
                    mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row_new, mArrListNotPayment, myapp);
                } else {
                    mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row, mArrListNotPayment, myapp);
                }
                mLstvMain.setAdapter(mListAdapt);
                mListAdapt.notifyDataSetChanged();
            }
        } else {

            if (myapp.isUseNewLayOut) {
                mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row_new, mArrList, myapp);
            } else {
                mListAdapt = new OrdEditAdt(this, R.layout.ord_edit_main_row, mArrList, myapp);
            }

            mLstvMain.setAdapter(mListAdapt);
            mListAdapt.notifyDataSetChanged();
        }
        // The totals follow whichever list the adapter now holds.
        dispTotal();
    }

    // 사업장 기본 창고코드
    private int mOfficeScode = 1;

    /**
     * Returns false, making onCreate finish, when the user lacks the right for the mode or when an
     * order passed in lacks a required extra.
     */
    private boolean initGetIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();

        mBizMode = intent.getIntExtra("bizmode", 1);
        // Because && binds tighter than ||, this reads as (sale mode without sale flag 0) or (buy
        // mode without buy flag 0); any other mode value skips the check.
        if (mBizMode == 1 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 0)
                || mBizMode == 0 && !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 0)) {
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            return false;
        }

        // 툴바 준비
        if (myapp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

            Drawable OverflowIcon = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(OverflowIcon);
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        // 타이틀
        if (mBizMode == 0) {
            setTitle(getTitle() + " - 발주등록");

            ((Button) findViewById(R.id.btn_print)).setVisibility(View.GONE);
            m_Table_m = "buy_ord_m";
            m_Table_d = "buy_ord_d";

            if (myapp.isUseNewLayOut) {
                mTopToolbar.setTitle(" - 발주등록");
            }
        } else {
            setTitle(getTitle() + " - 수주등록");

            m_Table_m = "sale_ord_m";
            m_Table_d = "sale_ord_d";

            if (myapp.isUseNewLayOut) {
                mTopToolbar.setTitle(" - 수주등록");
            }
        }

        // Only a fresh start opens the order passed in; after recreation the saved state supplies
        // it instead.
        if (savedInstanceState == null) {
            if (!resultOrdList(intent))
                return false;
        }

        // The server date fills the date buttons only when no order came in with the intent; see
        // TaskServerDate.
        TaskServerDate task = new TaskServerDate();
        task.execute();

        ((Button) findViewById(R.id.btn_copy_ord_hq)).setVisibility(View.GONE);

        return true;
    }

    /**
     * Opens the order named by the "ordno" extra; 0 means there is nothing to open and counts as
     * success. The date, delivery date, customer name and customer code extras are required: each
     * missing one shows its own message and returns false. The CEO name is optional.
     */
    private boolean resultOrdList(final Intent intent) {
        int ordno = intent.getIntExtra("ordno", 0);
        if (ordno == 0) return true;

        String orddate = intent.getStringExtra("orddate");
        if (orddate == null) {
            MJToast.Show(getApplicationContext(), "주문일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mBtnDate.setText(orddate);

        String deldate = intent.getStringExtra("deldate");
        if (deldate == null) {
            MJToast.Show(getApplicationContext(), "납기예정일 값이 넘어오지 않았습니다.");
            return false;
        }
        mBtnDelDate.setText(deldate);

        //거래처명 추출
        String cname = intent.getStringExtra("cname");
        if (cname == null) {
            MJToast.Show(getApplicationContext(), "거래처명 값이 넘어오지 않았습니다.");
            return false;
        }


        if (mTblCust == null)
            mTblCust = new TblCust();

        mTblCust.compalias = cname;
        // The tag is cleared before setText and set to the code afterwards, as in the
        // ACT_FIND_CUST branch, so the watcher does not hide the order area.
        mEdtCName.setTag(null);
        mEdtCName.setText(cname);

        //거래처코드 추출
        String ccode = intent.getStringExtra("ccode");
        if (ccode == null) {
            MJToast.Show(getApplicationContext(), "거래처코드 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblCust.code = ccode;
        mEdtCName.setTag(ccode);

        //대표자명 추출
        String ceoname = intent.getStringExtra("ceoname");
        if (ceoname != null) {
            mTblCust.ceoname = ceoname;
        }

        // LoadTask reloads the full customer record, because only these few fields came in the
        // intent.
        queryList(ordno);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == mLstvMain) {
            // The menu header shows the long-pressed row's name and spec.
            final int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            menu.setHeaderTitle(mArrList.get(pos).getJoinPNameNorm());
            menu.add(Menu.NONE, MENU_LIST_1, Menu.NONE, "삭제");
            menu.add(Menu.NONE, MENU_LIST_2, Menu.NONE, "상품정보");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Remembered for the delete dialog and DelTask, which read it later.
        mListCurPos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        switch (item.getItemId()) {
            case MENU_LIST_1: // 삭제
                // Deleting a row needs flag 3 of the mode's right.
                if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 3) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 3)) {
                    ViewUtil.msgBox(this, "지난 전표는 변경 할 수 없습니다.(삭제 불가)");
                } else {
                    OrdEditAct.this.showDialog(DLG_DEL_ITEM);
                }
                return true;
            case MENU_LIST_2: // 상품정보
                startActOnProdDetail(mListCurPos);
                return true;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * showDialog calls this once per id, and the activity then caches the dialog. The click
     * listeners therefore read mListCurPos and mArrList at click time, so a cached delete dialog
     * still acts on the current row.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        AlertDialog.Builder bldr = null;
        switch (id) {
            case DLG_PRINT: // 인쇄
                bldr = new AlertDialog.Builder(this);
                bldr.setTitle("주문서")
                        .setMessage("정말 주문서를 인쇄하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Printing always starts with the Bluetooth check; see
                                // initBluetoothConnection for the xpda case.
                                initBluetoothConnection();
                            }
                        })
                        .setNegativeButton("아니오", null);
                dlg = bldr.create();
                break;
            case DLG_NEWORD: // 새전표
                bldr = new AlertDialog.Builder(this);
                bldr.setTitle("새전표")
                        .setMessage("정말 새전표를 입력하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                clearScreen(true);
                            }
                        })
                        .setNegativeButton("아니오", null);
                dlg = bldr.create();
                break;
            case DLG_DEL_ITEM: // 거래내역 삭제 dlg
                bldr = new AlertDialog.Builder(this);
                bldr.setTitle("삭제")
                        .setMessage("정말 삭제하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the row's order number and seq. The row is removed locally
                                // only after the server answers [ok], in succedDel.
                                new DelTask().execute(
                                        String.valueOf(mArrList.get(mListCurPos).ordno),
                                        String.valueOf(mArrList.get(mListCurPos).seq)
                                );
                            }
                        })
                        .setNegativeButton("아니오", null);
                dlg = bldr.create();
                break;
            case DLG_SEND_EMAIL: // email 보내기
                bldr = new AlertDialog.Builder(this);
                bldr.setTitle("삭제")
                        .setMessage((mBizMode == 0 ? "발주서" : "주문서") + " 이메일을 발행하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendOrderSheetEmail();
                            }
                        })
                        .setNegativeButton("아니오", null);
                dlg = bldr.create();
                break;
            case DLG_COPY_ORD_HQ:
                bldr = new AlertDialog.Builder(this);
                bldr.setTitle("사업장수주")
                        .setMessage("해당 내용을 본사 사업장의 수주로 등록하시겠습니까?")
                        .setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Copies the open order into the linked office's orders; see
                                // OfficeReleaseTask.
                                new OfficeReleaseTask().execute();
                            }
                        })
                        .setNegativeButton("아니오", null);
                dlg = bldr.create();
                break;
            default:
                break;
        }
        return dlg;
    }

    // 옵션메뉴 ////////////////////////////////////////////////////////////////////////////
    private final int MENU_LIST_0 = 0;
    private final int MENU_LIST_1 = 1;
    private final int MENU_LIST_2 = 2;
    private final int MENU_LIST_3 = 3;

    private final int MENU_LIST_4 = 4;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each entry has its own group id, and onOptionsItemSelected dispatches on the group
        // rather than the item id, because the sort items reuse ids 0 to 3.
        menu.add(OPTION_MENU_GROUP_ID_0, MENU_LIST_0, Menu.NONE, "거래내역");
        menu.add(OPTION_MENU_GROUP_ID_1, MENU_LIST_1, Menu.NONE, "업체정보");
        menu.add(OPTION_MENU_GROUP_ID_2, MENU_LIST_2, Menu.NONE, "상품조회");


        // The submenu parent is in group 3, which onOptionsItemSelected does not handle, so
        // selecting it only opens the submenu.
        SubMenu subMenu = menu.addSubMenu(OPTION_MENU_GROUP_ID_3, MENU_LIST_4, Menu.NONE, "정렬");
        subMenu.setIcon(R.drawable.btn_sort);

        subMenu.add(OPTION_MENU_GROUP_ID_4, MENU_LIST_0, Menu.NONE, "상품명   (오름차순)");
        subMenu.add(OPTION_MENU_GROUP_ID_4, MENU_LIST_1, Menu.NONE, "상품명   (내림차순)");
        subMenu.add(OPTION_MENU_GROUP_ID_4, MENU_LIST_2, Menu.NONE, "수량     (오름차순)");
        subMenu.add(OPTION_MENU_GROUP_ID_4, MENU_LIST_3, Menu.NONE, "수량     (내림차순)");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getGroupId() == OPTION_MENU_GROUP_ID_0) {
            startActOnFindOrd();
        } else if (menuItem.getGroupId() == OPTION_MENU_GROUP_ID_1) {
            startActOnCustDetail();
        } else if (menuItem.getGroupId() == OPTION_MENU_GROUP_ID_2) {
            startActOnProdList();
        } else if (menuItem.getGroupId() == OPTION_MENU_GROUP_ID_4) {
            // Sort item ids 0 to 3 are passed straight through as sort positions.
            setListSort(menuItem.getItemId());
        }


        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Static and shared by all instances. Collator.getInstance() uses the default locale, so
     * joined name and spec strings sort in that locale's order rather than by character code.
     */
    private static final Comparator<OrdEditMainItem> myComparator_pname = new Comparator<OrdEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(OrdEditMainItem object1, OrdEditMainItem object2) {
            return collator.compare(object1.getJoinPNameNorm(), object2.getJoinPNameNorm());
        }
    };

    /**
     * Orders rows numerically by total quantity.
     */
    private static final Comparator<OrdEditMainItem> myComparator_qnt = new Comparator<OrdEditMainItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(OrdEditMainItem object1, OrdEditMainItem object2) {
            return java.lang.Double.compare(object1.qnt, object2.qnt);
        }
    };

    // 정렬 ///////////////////////////////////////////////////////
    // 리스트 정렬 함수
    private void setListSort(int itemId) {
        // Stored before sorting, because sortMainList reverses for the descending positions and
        // each key uses the same comparator in both directions. The true argument below only turns
        // on sortMainList's messages.
        m_iSortPosition = itemId;
        switch (itemId) {
            case SORT_PNAME_ASC:
                // 상품명 오름차순 정렬
                sortMainList(myComparator_pname, true);
                break;
            case SORT_PNAME_DESE:
                // 상품명 내림차순 정렬
                sortMainList(myComparator_pname, true);

                break;

            case SORT_QNT_ASC:
                // 수량 오름차순 정렬
                sortMainList(myComparator_qnt, true);
                break;
            case SORT_QNT_DESC:
                // 수량 내림차순 정렬
                sortMainList(myComparator_qnt, true);
                break;

        }
    }

    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private final int DLG_PRINT = 0;
    private final int DLG_NEWORD = 1;
    private final int DLG_DEL_ITEM = 2;
    private final int DLG_SEND_EMAIL = 3;
    private final int DLG_COPY_ORD_HQ = 4;

    /**
     * Request codes for startActivityForResult; 7 and 8 must match the codes that voice() uses.
     */
    private final int ACT_PROD_ADD = 0;
    private final int ACT_PROD_EDIT = 1;
    private final int ACT_FIND_CUST = 2;
    private final int ACT_FIND_PROD = 3;
    private final int ACT_FIND_ORD = 4;
    private final int ACT_DATA_INPUT = 5;
    private final int REQUEST_ENABLE_BT = 6;
    private final int ACT_CUST_VOICE = 7;
    private final int ACT_PROD_VOICE = 8;

    /**
     * Alignment codes for createTextContext and printWoosimMsgLine; createTextContext indexes its
     * name array with the code minus 1.
     */
    private final int ALIGNMENT_LEFT = 1;
    private final int ALIGNMENT_CENTER = 2;
    private final int ALIGNMENT_RIGHT = 3;

    /**
     * 0 until an order exists; LoadTask or the first added row sets it.
     */
    private int mOrdNo = 0;                                     //거래내역 고유번호

    /**
     * Row targeted by an edit, delete or detail action; -1 means none, and loads and clears reset
     * it to that.
     */
    private int mListCurPos = -1;

    /**
     * Old layout only: saving the position keeps the chosen search type for the next visit.
     */
    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            SharedPreferences.Editor prefEditor = mSharePref.edit();
            prefEditor.putInt("ordedit_prodtype_index", pos);
            prefEditor.commit();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Any IME action id above 0, such as Done or Search, starts the search for that field; a
     * hardware Enter arrives with id 0 and is ignored. Returning false lets the platform continue
     * its default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.txt_cust_name: // 거래처명
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name: // 제품명 상품명검색
                        startActOnFindProd();
                        break;
                }
            }
            return false;
        }
    };

    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to a confirmed customer name drops the confirmation and hides the order
            // area, so products cannot be added for a half-typed customer.
            if (mEdtCName.getTag() != null) {
                mEdtCName.setTag(null);
                enableLayout(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Receives broadcasts from the Bluetooth scanner connection: state changes refresh the status
     * icon, and reads go to ReadBarCodeData.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgWhat = intent.getIntExtra("msgwhat", 0);
            switch (msgWhat) {
                case MyApp.SCANNER_STATE_CHANGE:
                    // 연결이 끊어졌을때 스캐너 상태 갱신
                    int nVal = intent.getIntExtra("msgarg1", 0);
                    barcodeStausImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String data = intent.getStringExtra("msgdata");
                    ReadBarCodeData(data);
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActOnEdit(position);
        }
    };

    /**
     * Receives messages from the WoosimManager and WoosimService created in startWoosimService.
     * Once connected it prints the whole sheet and stops the connection when printCont returns
     * true; received bytes are handed back to WoosimService.
     */
    private Handler mWoosimHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 프린터 연결됨
                    if (printCont()) {
                        mPrintService.stop();
                    }
                    break;
                case 2: // 연결 실패
                    MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
                    break;
                case 4: // 수신 데이터
                    mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Opens DataInputAct; the ACT_DATA_INPUT branch handles its result by writing into
     * mTxtEditing.
     */
    private void startActOnDataInput(String dataname, String dataval, char datatype, int inputtype) {
        Intent intent = new Intent(this, DataInputAct.class);
        intent.putExtra("dataname", dataname);
        intent.putExtra("dataval", dataval);
        intent.putExtra("datatype", datatype);
        intent.putExtra("inputtype", inputtype);
        startActivityForResult(intent, ACT_DATA_INPUT);
    }

    /**
     * Opens OrdEditProdAct in add mode ('A') for one product. With the "sale_samepcode_sum"
     * preference on, the first row with the same product code sends its values along so that
     * screen can merge into it, and is_same_existed comes back with the result. automode true
     * marks adds started by a multi-select chain.
     */
    private void startActOnAdd(TblProd tblprod, int barcodetype, boolean automode) {
        if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1)) {
            ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
            return;
        }

        Boolean is_same_existed = false;
        int existed_seq = 0;
        double existed_qnt = 0;
        double existed_box = 0;
        double existed_pice = 0;
        double existed_amt = 0;
        double existed_tax = 0;
        double existed_dc = 0;
        double existed_total = 0;
        String existed_bigo = null;

        // An empty list means the next add starts a new order, so mOrdNo is sent as 0.
        if (mArrList.size() == 0) {
            mOrdNo = 0;

        } else if (mSharePref.getBoolean("sale_samepcode_sum", false)) {
            for (int i = 0; i < mArrList.size(); i++) {
                OrdEditMainItem mitem = mArrList.get(i);
                if (mitem.pcode.equals(tblprod.code)) {
                    is_same_existed = true;
                    existed_seq = mitem.seq;
                    existed_qnt = mitem.qnt;
                    existed_box = mitem.box_qty;
                    existed_pice = mitem.pce_qty;
                    existed_amt = mitem.sup_amt;
                    existed_tax = mitem.vat;
                    existed_dc = mitem.dc;
                    existed_total = mitem.total;
                    existed_bigo = mitem.remarks;
                    break;
                }
            }
        }

        Intent intent = new Intent(this, OrdEditProdAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("saveMode", 'A');

        intent.putExtra("is_same_existed", is_same_existed);
        if (is_same_existed) {
            intent.putExtra("existed_seq", existed_seq);
            intent.putExtra("existed_qnt", existed_qnt);
            intent.putExtra("existed_box", existed_box);
            intent.putExtra("existed_pice", existed_pice);
            intent.putExtra("existed_amt", existed_amt);
            intent.putExtra("existed_tax", existed_tax);
            intent.putExtra("existed_dc", existed_dc);
            intent.putExtra("existed_total", existed_total);
            intent.putExtra("existed_bigo", existed_bigo);
        }

        intent.putExtra("orddate", mBtnDate.getText().toString());
        intent.putExtra("deldate", mBtnDelDate.getText().toString());

        intent.putExtra("tblcust", mTblCust);
        intent.putExtra("tblprod", tblprod);
        intent.putExtra("barcodetype", barcodetype);
        intent.putExtra("is_autosave", automode);
        intent.putExtra("ordno", mOrdNo);
        intent.putExtra("m_bPassLimitbaln", m_bPassLimitbaln);

        startActivityForResult(intent, ACT_PROD_ADD);
        // The search word is cleared right after starting the screen; onActivityResult clears it
        // again under the same preference.
        if (mSharePref.getBoolean("clear_search_word", false)) {
            mEdtPName.setText("");
        }
    }

    /**
     * Edit mode ('E') identifies the row by order number and seq; the position is kept in
     * mListCurPos for the result.
     */
    private void startActOnEdit(int pos) {
        if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
            ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
            return;
        }

        mListCurPos = pos;

        Intent intent = new Intent(this, OrdEditProdAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("saveMode", 'E');

        intent.putExtra("ordno", mArrList.get(pos).ordno);
        intent.putExtra("seq", mArrList.get(pos).seq);

        intent.putExtra("orddate", mBtnDate.getText().toString());
        intent.putExtra("deldate", mBtnDelDate.getText().toString());
        intent.putExtra("tblcust", mTblCust);
        // 재고량 표시 - 본사면 전세창고, 사업장이면 본인창고만...
        if (mSharePref.getBoolean("sale_show_first_stock_ordbook", false)) {
            intent.putExtra("sthouse", mOfficeScode);
        } else {
            intent.putExtra("sthouse", Integer.valueOf(myapp.getEmpStoHouse()));
        }

        startActivityForResult(intent, ACT_PROD_EDIT);
    }

    /**
     * Without a confirmed customer, the typed text goes along as the search string; get_fulldata
     * asks for a complete TblCust in the result.
     */
    private void startActOnFindCust(Boolean isUseBarCode) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);

        // 바코드 체크
        intent.putExtra("use_barcode", isUseBarCode);
        // 거래처가 확정되지 않았으면 입력한 문자열로 검색한다.
        if (mEdtCName.getTag() == null) {
            intent.putExtra("input_str", mEdtCName.getText().toString());
        }

        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    /**
     * Product search needs a confirmed customer, the add right for a new order or the edit right
     * otherwise, and a passed credit-limit check before StartProdAct runs.
     */
    private void startActOnFindProd() {
        if (mEdtCName.getTag() == null) {
            MJToast.Show(getApplicationContext(), "거래처를 먼저 검색 해 주세요");

            return;
        }

        // 전표 추가/수정 권한
        if (mNewData) {
            if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1)) {
                ViewUtil.msgBox(this, "전표 추가 권한이 없습니다.");
                return;
            }
        } else {
            if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
                ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
                return;
            }
        }

        double baseMaxColletedBaln = 0;
        //baseMaxColletedBaln           거래처 미수금액.
        baseMaxColletedBaln = mTblCust.getBaln(mBizMode);

        // Blocked when salestop is not 2, a limit is set and the balance for this mode exceeds it.
        // For example, limit 1,000,000 and balance 1,200,000 stops non-admins, while admins may
        // confirm and continue with m_bPassLimitbaln set. A limit of 0 skips the check.
        if (mTblCust.salestop != 2 && mTblCust.limitbaln != 0 && baseMaxColletedBaln > mTblCust.limitbaln) {           // 한도 !=0
            if (!myapp.isAdminOrOfficeAdmin()) {
                ViewUtil.msgBox(this, mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되어 더 이상 자료를 입력할 수 없습니다.");
                return;
            } else {

                AlertDialog.Builder nBuilder = new AlertDialog.Builder(this);
                nBuilder.setTitle("한도초과");

                nBuilder.setMessage(mTblCust.compname + "의 한도(" + mTblCust.limitbaln + ")가 초과되었습니다. 그래도, 처리하시겠습니까?\n(관리자만 처리가능)");
                nBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                nBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        m_bPassLimitbaln = true;
                        StartProdAct();              // 상품검색 화면
                    }
                });
                Dialog dlg2 = nBuilder.show();
            }
        } else {
            StartProdAct();               // 상품검색 화면
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ProdFindAct forward instead of stacking
     * another. The customer code, search text and search type let it start searching at once.
     */
    private void StartProdAct() {
        Intent intent = new Intent(this, ProdFindAct.class);

        intent.putExtra("bizmode", mBizMode);
        if (mTblCust != null) {
            intent.putExtra("ccode", mTblCust.code);
        }
        intent.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));

        // 상품이 확정되지 않았으면 입력한 문자열로 검색한다.
        if (mEdtPName.getTag() == null) {
            intent.putExtra("input_str", mEdtPName.getText().toString());
        }
        if (myapp.isUseNewLayOut) {
            int type = ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod));
            intent.putExtra("find_type", type);
        } else {
            intent.putExtra("find_type", mSpinFindPType.getSelectedItemPosition());
        }
        intent.putExtra("get_fulldata", true);
        intent.putExtra("showstock", mIsShowStock);
        intent.putExtra("searchProdColor", "1");
        // 재고량 표시 - 본사면 전세창고, 사업장이면 본인창고만...
        if (mSharePref.getBoolean("sale_show_first_stock_ordbook", false)) {
            intent.putExtra("sthouse", mOfficeScode);
        } else {
            intent.putExtra("sthouse", Integer.valueOf(myapp.getEmpStoHouse()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }

    /**
     * OrdListAct with useResult returns a chosen order, which resultOrdList handles through
     * ACT_FIND_ORD.
     */
    private void startActOnFindOrd() {
        Intent intent = new Intent(getApplicationContext(), OrdListAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("useResult", true);
        startActivityForResult(intent, ACT_FIND_ORD);
    }

    private void startActOnCustDetail() {
        if (mTblCust == null) {
            ViewUtil.msgBox(this, "먼저 거래처 입력후 정보조회가 가능합니다.");
            return;
        }

        Intent intent = new Intent(getApplicationContext(), CustDetailAct.class);
        intent.putExtra("ccode", mTblCust.code);
        intent.putExtra("saveMode", 'V');
        startActivity(intent);
    }

    private void startActOnProdList() {
        Intent intent = new Intent(getApplicationContext(), ProdListAct.class);
        intent.putExtra("mIsOtherActivity", true);
        startActivity(intent);
    }

    private void startActOnProdDetail(int pos) {
        Intent intent = new Intent(getApplicationContext(), ProdDetailAct.class);
        intent.putExtra("pcode", mArrList.get(pos).pcode);
        intent.putExtra("saveMode", 'V');
        startActivity(intent);
    }

    /**
     * Everything below the customer field stays hidden until a customer is confirmed; INVISIBLE
     * keeps the layout space.
     */
    private void enableLayout(boolean enable) {
        int visible = enable ? View.VISIBLE : View.INVISIBLE;
        mLayoutFindProd.setVisibility(visible);
        mTxtBigo.setVisibility(visible);
        mLayoutListHead.setVisibility(visible);
        mLayoutTot.setVisibility(visible);
        mLayoutBtns.setVisibility(visible);
        mLstvMain.setVisibility(visible);
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_status: // 블루투스 스캐너 상태 아이콘
                if (myapp.isUseScanner()) {
                    // Tapping the status icon reconnects the scanner and refreshes the icon.
                    myapp.scannerConnect(false);
                    barcodeStausImageChange();
                }
                break;
            case R.id.btn_copy_ord_hq:
                if (mArrList.size() == 0) {
                    MJToast.Show(getApplicationContext(), "처리될 데이터가 없습니다.");
                } else {
                    showDialog(DLG_COPY_ORD_HQ);
                }
                break;

            case R.id.cust_voice:
                voice("CUST");
                break;

            case R.id.prod_voice:
                voice("PROD");
                break;
            case R.id.btn_orddate: // 주문일자
                callDatePicker(mBtnDate);
                break;
            case R.id.btn_deldate: // 납기예정일
                callDatePicker(mBtnDelDate);
                break;
            case R.id.btn_email: // e-mail 보내기
                if (mArrList.size() == 0) {
                    MJToast.Show(getApplicationContext(), "이미 새전표 상태입니다.");
                } else {
                    showDialog(DLG_SEND_EMAIL);
                }
                break;
            // Even when the list is empty, a new document still resets the memo, dates and state
            // through clearScreen.
            case R.id.btn_new: // 새전표
                if (mArrList.size() == 0) {
                    MJToast.Show(getApplicationContext(), "이미 새전표 상태입니다.");
                    clearScreen(true);
                } else {
                    showDialog(DLG_NEWORD);
                }
                break;
            case R.id.btn_print: // 인쇄
                if (mArrList.size() == 0) {
                    ViewUtil.msgBox(this, "인쇄 할 거래내역이 없습니다.");
                } else {
                    showDialog(DLG_PRINT);
                }
                break;
        }
    }

    /**
     * Opens the memo editor. Only btn_bigo is handled; any other view leaves datatype at 0 and
     * returns.
     */
    public void mOnClickData(View v) {
        if (mBizMode == 0 ? !myapp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 2) : !myapp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 2)) {
            ViewUtil.msgBox(this, "전표 수정 권한이 없습니다.");
            return;
        }

        char datatype = 0;
        String dataname = "";
        // Targets the memo view so the ACT_DATA_INPUT result knows where to write.
        mTxtEditing = mTxtBigo;

        switch (v.getId()) {
            case R.id.btn_bigo: // 비고(주문메모)
                datatype = 'S';
                dataname = "주문메모";
                break;
        }

        if (datatype == 0) return;
        String dataval = null;

        if (datatype == 'S')
            dataval = mTxtEditing.getText().toString();

        startActOnDataInput(dataname, dataval, datatype, 0);
    }

    /**
     * 0 loads the latest order for the customer and order date; a positive number loads that
     * order.
     */
    private void queryList(int no) {
        enableLayout(true);
        mEdtPName.requestFocus();
        new LoadTask().execute(no);
    }


    /**
     * Prints through myapp.mPrinter between PrinterOpen and PrinterClose; a failed open returns
     * without a message here.
     */
    private void startKisService() {
        if (!myapp.PrinterOpen())
            return;

        if (printCont()) {
            MJToast.Show(getApplicationContext(), getString(R.string.succ_print));
        } else {
            MJToast.Show(getApplicationContext(), "인쇄도중 오류가 발생했습니다.");
        }

        myapp.PrinterClose();
    }


    /**
     * Builds one text block of the JSON payload for the external print app. Alignment 1 to 3 maps
     * to left, center and right, and larger values are clamped to right.
     */
    private JSONObject createTextContext(String contText, int align, boolean isBold, boolean isUnderline, int fontSize, int delay) {
        String[] alignVal = {"left", "center", "right", null};
        if (align > ALIGNMENT_RIGHT) align = ALIGNMENT_RIGHT;

        JSONObject json = new JSONObject();
        try {
            json.put("Attributes.contents", contText);
            json.put("Attributes.alignment", alignVal[align - 1]);
            json.put("Attributes.isBold", isBold ? "YES" : "NO");
            json.put("Attributes.isUnderline", isUnderline ? "YES" : "NO");
            json.put("Attributes.fontSize", Integer.toString(fontSize));

            if (delay >= 0) {
                json.put("Attributes.delayPrint", Integer.toString(delay));
            } else {
                json.put("Attributes.delayPrint", "-" + Integer.toString(delay));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Lays out the order sheet once for three printer kinds. For the myapp.mPrinter kind, lines
     * collect in contText and print in one call at the end. For Woosim, each block is sent as soon
     * as it is complete and contText is reset. For the external-app kind, each block becomes a
     * numbered "Contents.printText(n)" entry of printContent, sent at the end. Returns false only
     * when myapp.mPrinter.printText fails.
     */
    private boolean printCont() {
        // 합계용 배열, [2]:합계금액
        double[] tot = new double[3];
        JSONObject printContent = new JSONObject();
        JSONObject printText = new JSONObject();

        try {
            JSONObject config = new JSONObject();
            config.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
            printContent.put("Contents.config", config);

            JSONObject resultContent = new JSONObject();
            resultContent.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
            printContent.put("Contents.resultContents", resultContent);

            String contText = "";
            // Entry numbers start at 1 and go up with each put, so the entries stay consecutive in
            // print order.
            int index = 1;

            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.C_TITLE("주 문 서\n\n");
                contText += "발행일시: " + DateTimeUtil.getNowDateTime() + "\n";
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(true, /*under*/false, /*reverse*/false, /*width*/2, /*height*/2, /*align*/ALIGNMENT_CENTER, "주 문 서\n");
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, "발행일시: " + DateTimeUtil.getNowDateTime());
            } else if (mDeviceKind.contains("spp-r215")) {
                printText = createTextContext("주 문 서\n\n", ALIGNMENT_CENTER, true, false, 2, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;

                printText = createTextContext("발행일시 : " + DateTimeUtil.getNowDateTime(), ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }

            //공급자
            contText += printLine();
            // printLine returns a rule line for the myapp.mPrinter kind, sends one directly for
            // Woosim and returns empty text otherwise, so the external-app kind adds explicit rule
            // entries. Widths add up to 32 columns: 32 for a full line, 16 + 16 for paired fields.
            contText += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32) + "\n";
            contText += PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32) + "\n";
            contText += PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16) + "\n";
            contText += myapp.getOfcAddr() + "\n";
            contText += PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16);
            if (mDeviceKind.equals("kis2000")) {
                contText += "\n";
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, contText);
                contText = "";
            } else if (mDeviceKind.contains("spp-r215")) {
                String appendText = contText;
                contText = "";
                printText = createTextContext(appendText, ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }

            //공급받는자 정보를 찍는다.
            contText += printLine();

            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.C_2WC("공급받는자\n");
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/2, /*height*/1, /*align*/ALIGNMENT_CENTER, "공급받는자");
            } else if (mDeviceKind.contains("spp-r215")) {
                printText = createTextContext("공급받는자", ALIGNMENT_CENTER, false, false, 2, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }

            //공급받는 사람 정보..
            contText += printLine();
            contText += PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, mTblCust.compname), 32) + "\n";
            contText += PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16) + PrintUtil.KorLeft(" T:" + mTblCust.telno, 16) + "\n";
            contText += mTblCust.getFullAddr();

            if (mDeviceKind.equals("kis2000")) {
                contText += "\n";
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, contText);
                contText = "";
            } else if (mDeviceKind.contains("spp-r215")) {
                String appendText = contText;
                contText = "";
                printText = createTextContext(appendText, ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }

            //주문서 정보를 찍는다.
            contText += printLine();
            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.C_BO("상품명(규격)               단가\n바코드           수량      금액\n");
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(true, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, "상품명(규격)               단가\n바코드           수량      금액");
            } else if (mDeviceKind.contains("spp-r215")) {
                String appendText = contText + "상품명(규격)               단가\n바코드           수량      금액";
                contText = "";
                printText = createTextContext(appendText, ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }
            contText += printLine();

            int i;
            for (i = 0; i < mArrList.size(); i++) {
                OrdEditMainItem item = mArrList.get(i);

                // Two lines per row. The first is the number, name plus spec padded to 19 and
                // price in 9 columns; the second is barcode 13, quantity 7 and amount 10. With the
                // separating spaces, both lines come to 32 columns.
                contText += String.format("%02d %s %s\n",
                        (i + 1),                                                                                  //순번
                        PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(item.prodName, item.prodNorm)), 19),    //상품명
                        PrintUtil.NumPad(item.price, 9, myapp.getPriDecNum())//단가
                );

                contText += String.format("%s %s %s",
                        PrintUtil.KorRPad(item.barCode, 13),                                                      //바코드
                        PrintUtil.NumPad(item.qnt, 7, myapp.getQntDecNum()),//수량
                        PrintUtil.NumPad(item.total, 10, myapp.getWonDecNum())//금액
                );
                if (mDeviceKind.equals("kis2000")) {
                    contText += "\n";
                } else if (mDeviceKind.equals("woosim")) {
                    printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, contText);
                    contText = "";
                } else if (mDeviceKind.contains("spp-r215")) {
                    printText = createTextContext(contText, ALIGNMENT_LEFT, false, false, 1, 0);
                    printContent.put("Contents.printText(" + index + ")", printText);
                    index++;
                    contText = "";
                }

                //통합계를 구한다.
                tot[2] += item.total;
            }
            contText += printLine();
            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.C_2W("합계: " + PrintUtil.NumPad(tot[2], 10, myapp.getWonDecNum()) + "\n");
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/2, /*height*/1, /*align*/ALIGNMENT_LEFT, "합계: " + PrintUtil.NumPad(tot[2], 10, myapp.getWonDecNum()));
            } else if (mDeviceKind.contains("spp-r215")) {
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("합계: " + PrintUtil.NumPad(tot[2], 10, myapp.getWonDecNum()), ALIGNMENT_LEFT, false, false, 2, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                printText = createTextContext("--------------------------------", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
                contText = "";
            }

            contText += printLine();
            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.C_2W("\n서명:\n\n");
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/2, /*height*/1, /*align*/ALIGNMENT_LEFT, "\n서명:\n");
            } else if (mDeviceKind.contains("spp-r215")) {
                String appendText = contText + "\n서명:\n";
                contText = "";
                printText = createTextContext(appendText, ALIGNMENT_LEFT, false, false, 2, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                index++;
            }

            contText += printLine();
            if (mDeviceKind.equals("kis2000")) {
                contText += myapp.mPrinter.CUT_SPC();
                if (!myapp.mPrinter.printText(contText, getApplicationContext()))
                    return false;
            } else if (mDeviceKind.equals("woosim")) {
                printWoosimMsgLine(false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, "\n\n\n");
            } else if (mDeviceKind.contains("spp-r215")) {

                printText = createTextContext("--------------------------------" + "\n\n\n", ALIGNMENT_LEFT, false, false, 1, 0);
                printContent.put("Contents.printText(" + index + ")", printText);
                String url = ("paymentApp://?" + printContent.toString()).replace("%", "%25").replace("#", "%23");
                PackageManager manager = getPackageManager();
                // Starts the installed app named by SPP_PACKAGE_NAME with the URL as data; request
                // code 100 has no case in onActivityResult.
                Intent launchIntent = manager.getLaunchIntentForPackage(SPP_PACKAGE_NAME);
                launchIntent.setData(Uri.parse(url));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(launchIntent, 100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs after DelTask gets [ok]; it removes the row at mListCurPos, which the context menu set.
     */
    private void succedDel() {
        MJToast.Show(getApplicationContext(), getString(R.string.succ_del));

        mArrList.remove(mListCurPos);
        mListAdapt.notifyDataSetChanged();

        dispTotal();
    }

    /**
     * Starts a new document. isMemory true keeps the customer and the order area; false also
     * clears the name and hides the area. The delivery date is reset to the order date.
     */
    private void clearScreen(boolean isMemory) {
        mOrdNo = 0;
        mNewData = true;

        if (!isMemory) {
            mEdtCName.setText("");
            enableLayout(false);
        }

        mTxtBigo.setText("");

        mBtnDelDate.setText(mBtnDate.getText());

        if (mArrList.size() != 0) {
            mListCurPos = -1;
            mArrList.clear();
            mListAdapt.notifyDataSetChanged();
        }

        dispTotal();
    }

    /**
     * Sums over the adapter's rows, reading the filtered list while completed rows are hidden so
     * indexes match what is shown. For example, rows with qnt 3, box 1, total 3000 and qnt 2, box
     * 0, total 1000 give 총수량 5, then (1 박스), then 4000, each formatted by myapp. The box part is
     * left out when the box sum is 0.
     */
    private void dispTotal() {
        double tot_qnt = 0.0;
        double tot_box = 0.0;
        double tot_amt = 0.0;

        int cnt = mLstvMain.getAdapter().getCount();

        OrdEditMainItem obj;

        String txtSaleTot;

        int i;
        for (i = 0; i < cnt; i++) {
            if (IsHidePayment) {
                obj = mArrListNotPayment.get(i);
            } else {
                obj = mArrList.get(i);
            }

            tot_amt += obj.total;               //총합계금액
            tot_qnt += obj.qnt;           //총합계전체수량
            tot_box += obj.box_qty;               //총합계박스수량
        }

        txtSaleTot = "총수량:" + myapp.getQntFormat(tot_qnt);
        if (tot_box != 0) {            //박스가 0이 아닐때
            txtSaleTot += "(" + myapp.getQntFormat(tot_box) + " 박스)";
        }
        txtSaleTot += "(" + myapp.getWonFormat(tot_amt) + ")";

        mTxtSaleTot.setText(txtSaleTot);

    }

    ////////////////////////////////////////
    private void initBluetoothConnection() {
        // Bluetooth Adapter 얻기
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A missing adapter stops printing for every kind, including the xpda kind checked next. A
        // disabled adapter asks the user to turn it on, and printing continues from the
        // REQUEST_ENABLE_BT result.
        if (mBluetoothAdapter == null) {
            // Bluetooth 를 사용할 수 없는 경우
            MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
            return;
        } else if (mDeviceKind.toLowerCase().contains("xpda")) { // xpda면 별도 프린터
            initPrintSetting();
        } else if (!mBluetoothAdapter.isEnabled()) {
            // Bluetooth 가 비활성 상태인 경우
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

        } else {
            // Bluetooth 가 활성 상태인 경우 프린터 설정
            initPrintSetting();
        }
    }

    /**
     * Re-reads the printer kind so that a preference changed since onCreate applies, then
     * dispatches: exact matches first, then substring checks, with only the pm500 check ignoring
     * case. An unknown kind shows a message.
     */
    private void initPrintSetting() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mDeviceKind = sharedPref.getString("printer_kind", "none");
        if (mDeviceKind.equals("kis2000")) {
            startKisService();
        } else if (mDeviceKind.equals("woosim")) {
            startWoosimService();
        } else if (mDeviceKind.contains("xpda")) {
            printXPDA();
        } else if (mDeviceKind.toLowerCase().contains("pm500")) {
            new PrintPM500Task().execute();
        } else if (mDeviceKind.contains("spp-r215")) {
            printCont();
        } else {
            MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
        }
    }

    /**
     * When XPDAPrint cannot initialise, the dialog closes the whole screen on OK; otherwise the
     * sheet is built and printed on a worker thread.
     */
    private void printXPDA() {
        mXPDAPrint = new XPDAPrint();
        if (!mXPDAPrint.Init(this)) { // 프린터가 없는 경우
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_printer);
            builder.setMessage(R.string.no_printer_summary);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else { // 프린터가 있는 경우

            final PrintTaskXPDA Xtasks = new PrintTaskXPDA();
            Xtasks.execute();
        }
    }

    /**
     * Connects to a paired device whose lowercased name contains the printer kind, but only while
     * the manager reports state 0. Printing itself starts when mWoosimHandler receives the
     * connected message.
     */
    private void startWoosimService() {
        // Initialize the WoosimService to print out
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getName().toLowerCase().contains(mDeviceKind) && mPrintService.getState() == 0) {
                mPrintService.start();
                mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), true);
            }
        }
    }

    private String printLine() {
        String result = "";

        if (mDeviceKind.equals("kis2000")) {
            result = myapp.mPrinter.LINE1();
        } else if (mDeviceKind.equals("woosim")) {
            printWoosimMsgLine(/*bold*/false, /*under*/false, /*reverse*/false, /*width*/1, /*height*/1, /*align*/ALIGNMENT_LEFT, "--------------------------------");
        }

        return result;
    }

    /**
     * Each call sends one self-contained chunk: text style, alignment, the message as EUC-KR bytes
     * for the Korean text, then WoosimCmd.printData() to print what is buffered. An unknown
     * alignment falls back to left.
     */
    private void printWoosimMsgLine(boolean bold, boolean under, boolean reverse, int width, int height, int align, String msg) {
        ByteArrayBuffer body = new ByteArrayBuffer(1024);

        byte[] style = WoosimCmd.setTextStyle(bold, under, reverse, width, height);
        byte[] lf = WoosimCmd.printData();
        byte[] cmd;
        switch (align) {
            case ALIGNMENT_LEFT:
                cmd = WoosimCmd.setTextAlign(0);
                break;
            case ALIGNMENT_CENTER:
                cmd = WoosimCmd.setTextAlign(1);
                break;
            case ALIGNMENT_RIGHT:
                cmd = WoosimCmd.setTextAlign(2);
                break;
            default:
                cmd = WoosimCmd.setTextAlign(0);
        }

        body.append(style, 0, style.length);
        body.append(cmd, 0, cmd.length);
        try {
            body.append(msg.getBytes("euc-kr"), 0, msg.getBytes("euc-kr").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        body.append(lf, 0, lf.length);

        woosimSendData(body.toByteArray());
    }


    /**
     * The printer is re-initialised before every chunk, so styles from an earlier chunk do not
     * carry over. The sleep runs on the calling thread, which is the UI thread when called from
     * mWoosimHandler, for 200 ms per chunk.
     */
    private void woosimSendData(byte[] data) {
        if (mPrintService.getState() != 3) // 연결된 상태가 아니면
            return;
        if (data.length == 0)
            return;

        try {
            mPrintService.write(WoosimCmd.initPrinter());
            mPrintService.write(data);

            // sleep for delay of input data processing
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the button text as yyyy-MM-dd: year from characters 0 to 3, month from 5 to 6 minus
     * one because DatePickerDialog months start at 0, and day from 8 to 9. The button is
     * remembered so the listener knows which date to set.
     */
    private void callDatePicker(Button button) {
        String datevar = button.getText().toString();
        int year = Integer.parseInt(datevar.substring(0, 4));
        int month = Integer.parseInt(datevar.substring(5, 7)) - 1;
        int day = Integer.parseInt(datevar.substring(8, 10));

        mBtnDateCall = button;

        DatePickerDialog dialog = new DatePickerDialog(this, setToCalendar, year, month, day);
        dialog.show();
    }

    /**
     * Writes the date back as yyyy-MM-dd with the month plus one. Only a delivery-date change is
     * saved at once; the order date is used by later adds and loads.
     */
    private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String selectdate = String.format("%04d-%02d-%02d", year, month + 1, day).toString();
            mBtnDateCall.setText(selectdate);
            if (mBtnDateCall.getId() == R.id.btn_deldate) {

                UpdateDeldate();
            }
        }
    };

    /**
     * Only an existing order (mOrdNo > 0) is updated; for a new order, the date goes along with
     * the first add.
     */
    private void UpdateDeldate() {
        String deldate = mBtnDelDate.getText().toString();
        if (mOrdNo > 0) {
            String sql = "update " + m_Table_m + " set deliverydate = '" + WebUtil.addSlashes(deldate) + "' where midx = " + mOrdNo;
            new SqlExecTask().execute(sql);
            MJToast.Show(getApplicationContext(), "납기예정일이 변경되었습니다.");
        }
    }

    /**
     * Fetches the server's current date as yyyy-MM-dd.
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
        protected String doInBackground(Void... params) {
            String result = WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgDiag.dismiss();

            String txtDate = mBtnDate.getText().toString();
            // An order passed in has already set the date, so the server date is used only while
            // the button still shows 0000-00-00.
            if (!txtDate.equals("0000-00-00")) {  // 자료가 넘어 왔으면
                return;
            }
            // Without the server date the screen cannot fill in its dates, so it closes.
            if (result == null) {
                finish();
            } else {

                mBtnDate.setText(result);

                mBtnDelDate.setText(result);
                // Both dates follow the server, and a notice shows when the device's date differs.
                if (!result.equals(DateTimeUtil.getToDay())) {
                    new AlertDialog.Builder(OrdEditAct.this)
                            .setCancelable(false)
                            .setTitle("알림")
                            .setMessage("기기와 서버의 날짜가 달라 서버기준으로 변경됩니다.")
                            .setPositiveButton("확인", null)
                            .show();
                }
            }
        }
    }

    /**
     * Loads one order's memo, delivery date and rows. The parameter is an order number, or 0 to
     * find the latest order for the customer, office and order date. Results collect in fields on
     * the worker thread, and onPostExecute moves them into mArrList on the UI thread.
     */
    private class LoadTask extends AsyncTask<Integer, Void, Boolean> {
        String txtDate = "";
        String mBigo = "";
        String mDeldate = "";
        ArrayList<OrdEditMainItem> mLoadedList = new ArrayList<OrdEditMainItem>();

        @Override
        protected void onPreExecute() {
            mProgDiag.show();

            // State is reset before loading, so a failed load leaves a new, empty order.
            mListCurPos = -1;
            mArrList.clear();
            mOrdNo = 0;

            // The date is read here on the UI thread for use in the background query.
            txtDate = mBtnDate.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            String sql;
            JSONObject jsobj;
            JSONArray jsArr;
            boolean isFindByOrdno = params[0] != 0;

            if (isFindByOrdno) {
                // Opening a given order reloads the full customer record, since resultOrdList set
                // only its name, code and CEO.
                if (!mTblCust.loadData(false)) {
                    MJToast.Show(getApplicationContext(), "거래처 정보 쿼리실패");
                    return false;
                }

                mOrdNo = Integer.valueOf(params[0]);
            } else {
                // Without an order number, the newest master row (highest midx) for this customer,
                // office and date is taken.
                sql = "select max(midx) maxno from " + m_Table_m
                        + " where ccode='" + mTblCust.code + "' and ocode=" + myapp.getOfcCode()
                        + " and orddate='" + txtDate + "'";

                // Non-admins see only their own orders. For the two corporation IDs checked here,
                // the delivery charge column is used when the authority-limit flag is on;
                // otherwise the charge column is used.
                if (myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) {
                    if (!myapp.isAdmin()) {
                        if (MyApp.Weblink_authority_limit_yn) {       // weblink 권한한도를 사용함...
                            sql += " and charge_code_delivery='" + myapp.getEmpCode() + "'";
                        } else {
                            sql += " and charge_code='" + myapp.getEmpCode() + "'";
                        }
                    }

                } else if (!myapp.isAdmin()) {
                    sql += " and charge_code='" + myapp.getEmpCode() + "'";
                }

                jsobj = WebUtil.getJSObjectSQL(sql);
                if (jsobj == null) return false;

                try {
                    // A null maximum means there is no order on that date, so the load ends as a
                    // new order.
                    if (jsobj.isNull("maxno")) return false;

                    mOrdNo = jsobj.getInt("maxno");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    return false;
                }
            }

            sql = "select remarks, deliverydate from " + m_Table_m + " where midx=" + String.valueOf(mOrdNo);
            jsobj = WebUtil.getJSObjectSQL(sql);
            if (jsobj == null) return false;

            try {
                if (!jsobj.isNull("remarks")) {
                    mBigo = jsobj.getString("remarks");
                }
                if (!jsobj.isNull("deliverydate")) {
                    mDeldate = jsobj.getString("deliverydate");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                return false;
            }

            // Joined with product_m only to get the product barcode; rows come back in seq order.
            sql = "select s.seq, s.pcode, s.pname, s.pnorm, s.box_qty, s.pce_qty, "
                    + "s.sup_amt, s.vat, s.dc, s.tot_amt , s.qty, s.cancel_qty, s.out_tot_qty, s.price, "
                    + "s.remarks, p.pce_bcode1 "
                    + "from " + m_Table_d + " as s inner join product_m p on s.pcode = p.code "
                    + "and s.midx=" + String.valueOf(mOrdNo)
                    + " order by s.seq";

            jsArr = WebUtil.getJSArraySQL(sql);
            if (jsArr == null) return false;

            int i;
            OrdEditMainItem item;
            for (i = 0; i < jsArr.length(); i++) {
                try {
                    jsobj = jsArr.getJSONObject(i);

                    item = new OrdEditMainItem(
                            mOrdNo,                                                         //발주번호/주문번호
                            jsobj.getInt("seq"),                                            //순번
                            jsobj.getString("pcode"),                                       //상품코드
                            jsobj.getString("pname"),                                       //상품명
                            jsobj.getString("pnorm"),                                       //규격
                            jsobj.getString("pce_bcode1"),                                  //바코드
                            jsobj.getDouble("price"),                                       //단가
                            jsobj.getDouble("qty"),                                         //전체수량
                            jsobj.getDouble("box_qty"),                                     //박스수량
                            jsobj.getDouble("pce_qty"),                                     //낱개수량
                            jsobj.getDouble("sup_amt"),                                     //공급가액
                            jsobj.getDouble("vat"),                                         //세액
                            jsobj.getDouble("dc"),                                          //할인금액
                            jsobj.getString("remarks"),                                     //비고
                            jsobj.getDouble("tot_amt"),                                     //합계금액
                            jsobj.getDouble("cancel_qty"),                                  //삭제수량
                            jsobj.getDouble("out_tot_qty")                                  //거래수량(가상)
                    );
                    mLoadedList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    break;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Rows are added even on failure, so partial results still show.
            mArrList.addAll(mLoadedList);
            // false means no order was found or a query failed; the screen then treats the order
            // as new, with the delivery date equal to the order date.
            if (!result) {
                mBtnDelDate.setText(mBtnDate.getText());
                mNewData = true;
                MJToast.Show(getApplicationContext(), "금일 거래내역이 한건도 없습니다.");
            } else {
                mNewData = false;
                mTxtBigo.setText(mBigo);
                mBtnDelDate.setText(mDeldate);

            }
            // Rebuilds the adapter for the hide-completed state, which also refreshes the totals.
            AdapterUpdatePayment();
            mLstvMain.setSelection(0);
            dispTotal();

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

        }
    }

    /**
     * Deletes one detail row on the server through sql_ordd_del.php with the mode and "ordno,seq".
     * The local row is removed only on an [ok] reply; any other reply text is shown.
     */
    private class DelTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // param
            // １．주문번호(발주번호)
            // ２．고유번호

            String ordno = params[0] + "," + params[1];
            String result;
            result = WebUtil.getSqlFunc("sql_ordd_del.php", new String[]{String.valueOf(mBizMode), ordno});

            return result;
        }

        @Override
        protected void onPostExecute(String resultData) {
            try {
                if (!resultData.startsWith("[ok]")) {
                    new AlertDialog.Builder(OrdEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(resultData)
                            .setPositiveButton("확인", null)
                            .show();
                } else {
                    succedDel();
                }
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    /**
     * Runs one SQL statement on the server. Only a reply starting with [ok] counts as success;
     * anything else is shown in a dialog.
     */
    private class SqlExecTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... arr) {
            return WebUtil.getSqlExec(arr[0]);
        }

        @Override
        protected void onPostExecute(String resultData) {
            try {
                if (resultData.startsWith("[ok]")) {
                } else {  // sql 실패시
                    new AlertDialog.Builder(OrdEditAct.this)
                            .setTitle("처리실패")
                            .setMessage(resultData)
                            .setPositiveButton("확인", null)
                            .show();
                }
            } finally {
                if (mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

    /**
     * Package of the external print app that printCont starts.
     */
    private static final String SPP_PACKAGE_NAME = "com.bixolon.icpayksn";


    /**
     * Builds the same sheet as printCont as an ordered map of lines for XPDAPrint. Keys carry
     * map.size() as a suffix so repeated labels such as "Line" stay distinct, and LinkedHashMap
     * keeps insertion order, which is the print order.
     */
    private class PrintTaskXPDA extends AsyncTask<String, Void, Boolean> {
        private StringBuffer m_stringBuffer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            double[] tot = new double[3];

            JSONObject printContent = new JSONObject(); //프린트 요청용 객체
            JSONObject printText = new JSONObject(); //필요데이터를 넣을 InstanceObject

            LinkedHashMap map = new LinkedHashMap();

            m_stringBuffer = new StringBuffer();

            int i = 0;

            try {
                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA("주 문 서\n"));
                map.put("Title" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA("발행일시 : " + DateTimeUtil.getNowDateTime()));
                map.put("PrintDate" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                //공급자
                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32)));
                map.put("PrintDate" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32)));
                map.put("SupplyCEO" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16)));
                map.put("SupplyCompanyNumber" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA(myapp.getOfcAddr()));
                map.put("SupplAddress" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                m_stringBuffer.append(mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16)));
                map.put("SupplyCharge" + map.size(), m_stringBuffer.toString());
                m_stringBuffer.delete(0, m_stringBuffer.length());

                //공급받는자 정보를 찍는다.
                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                map.put("From" + map.size(), mXPDAPrint.AddEnterInXPDA("공급받는자"));

                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());


                //공급받는 사람 정보..
                map.put("RecipienInfo" + map.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, mTblCust.compname), 32)));

                map.put("RecipienInfo" + map.size(), mXPDAPrint.AddEnterInXPDA(PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16) + PrintUtil.KorLeft(" T:" + mTblCust.telno, 16)));
                map.put("RecipienInfo" + map.size(), mXPDAPrint.AddEnterInXPDA(mTblCust.getFullAddr()));

                //주문서 정보를 찍는다.
                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                map.put("Header" + map.size(), mXPDAPrint.AddEnterInXPDA("상품명(규격)               단가"));
                map.put("Header" + map.size(), mXPDAPrint.AddEnterInXPDA("바코드           수량      금액"));

                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                for (i = 0; i < mArrList.size(); i++) {
                    OrdEditMainItem item = mArrList.get(i);
                    String text = "Goods" + map.size();

                    map.put(text, mXPDAPrint.AddEnterInXPDA(String.format("%02d %s %s",
                            (i + 1),                                                                                  //순번
                            PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(item.prodName, item.prodNorm)), 19),    //상품명
                            PrintUtil.NumPad(item.price, 9, myapp.getPriDecNum())    //단가
                    )));

                    text = "Goods" + map.size();
                    map.put(text, String.format("%s %s %s",
                            PrintUtil.KorRPad(item.barCode, 13),                                                      //바코드
                            PrintUtil.NumPad(item.qnt, 7, myapp.getQntDecNum()),    //수량
                            PrintUtil.NumPad(item.total, 10, myapp.getWonDecNum())  //금액
                    ));

                    //통합계를 구한다.

                    tot[2] += item.total;
                }

                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());
                map.put("TTotal_Big" + map.size(), mXPDAPrint.AddEnterInXPDA("합계: " + PrintUtil.NumPad(tot[2], 10, myapp.getWonDecNum())));

                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Sign" + map.size(), mXPDAPrint.AddEnterInXPDA("서명:"));
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Line" + map.size(), mXPDAPrint.AddLineXPDA());

                //프린터에서 개행이 아니라 공백 줄로 여백을 채운다.
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));
                map.put("Empty" + map.size(), mXPDAPrint.AddEnterInXPDA(" "));

                //프린터 출력부분
                mXPDAPrint.StartPrint(map);

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    //pm500 출력 부분
    private class PrintPM500Task extends AsyncTask<String, Void, Boolean> {
        /**
         * Shows the progress dialog with a receipt title for as long as printing runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgDiag.setTitle("영수증");
            mProgDiag.setMessage("영수증 발행중입니다.");
            mProgDiag.show();
        }

        /**
         * Lays out the same lines as PrintTaskXPDA without XPDAPrint's wrapping, then hands the
         * map to PM500PrintUtill with the receipt and printer objects held by the application.
         * Errors are only logged, and the task still reports true.
         */
        @Override
        protected Boolean doInBackground(String... args) {
            ReceiptPrint receiptPrint = ((MyApp) getApplication()).getReceiptPrint();
            Printer printer = ((MyApp) getApplication()).getPrinter();

            double[] tot = new double[3];

            JSONObject printContent = new JSONObject(); //프린트 요청용 객체
            JSONObject printText = new JSONObject(); //필요데이터를 넣을 InstanceObject

            LinkedHashMap map = new LinkedHashMap();

            StringBuffer stringBuffer = new StringBuffer();
            try {

                stringBuffer.append("주 문 서");
                map.put("Title" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append("발행일시 : " + DateTimeUtil.getNowDateTime());
                map.put("PrintDate" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                //공급자
                map.put("Line" + map.size(), "--------------------------------");

                stringBuffer.append(PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, myapp.getOfcName()), 32));
                map.put("PrintDate" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(PrintUtil.KorLeft("대표자:" + myapp.getOfcCeo(), 32));
                map.put("SupplyCEO" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(PrintUtil.KorRPad(myapp.getOfcSn(), 16) + PrintUtil.KorLeft(" T:" + myapp.getOfcTel(), 16));
                map.put("SupplyCompanyNumber" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(myapp.getOfcAddr());
                map.put("SupplAddress" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                stringBuffer.append(PrintUtil.KorRPad("담당자:" + myapp.getEmpName(), 16) + PrintUtil.KorLeft(" M:" + myapp.getEmpHp(), 16));
                map.put("SupplyCharge" + map.size(), stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());

                //공급받는자 정보를 찍는다.
                map.put("Line" + map.size(), "--------------------------------");

                map.put("From" + map.size(), "공급받는자");

                map.put("Line" + map.size(), "--------------------------------");


                //공급받는 사람 정보..
                map.put("RecipienInfo" + map.size(), PrintUtil.KorLeft(myapp.ChangeCharBixolon(mDeviceKind, mTblCust.compname), 32));

                map.put("RecipienInfo" + map.size(), PrintUtil.KorRPad("대표자:" + mTblCust.ceoname, 16) + PrintUtil.KorLeft(" T:" + mTblCust.telno, 16));
                map.put("RecipienInfo" + map.size(), mTblCust.getFullAddr());

                //주문서 정보를 찍는다.
                map.put("Line" + map.size(), "--------------------------------");

                map.put("Header" + map.size(), "상품명(규격)               단가");
                map.put("Header" + map.size(), "바코드           수량      금액");

                map.put("Line" + map.size(), "--------------------------------");

                for (int i = 0; i < mArrList.size(); i++) {
                    OrdEditMainItem item = mArrList.get(i);

                    String text = "Goods" + map.size();
                    map.put(text, String.format("%02d %s %s",
                            (i + 1),                                                                                  //순번
                            PrintUtil.KorRPad(myapp.ChangeCharBixolon(mDeviceKind, BizRule.joinPNameNorm(item.prodName, item.prodNorm)), 19),    //상품명

                            PrintUtil.NumPad(item.price, 9, myapp.getPriDecNum())//단가
                    ));

                    text = "Goods" + map.size();

                    map.put(text, String.format("%s %s %s",
                            PrintUtil.KorRPad(item.barCode, 13),                                                      //바코드
                            PrintUtil.NumPad(item.qnt, 7, myapp.getQntDecNum()),//수량
                            PrintUtil.NumPad(item.total, 10, myapp.getWonDecNum())//금액
                    ));

                    //통합계를 구한다.
                    tot[2] += item.total;

                }

                map.put("Line" + map.size(), "--------------------------------");
                map.put("TTotal_Big" + map.size(), "합계: " + PrintUtil.NumPad(tot[2], 10, myapp.getWonDecNum()));

                map.put("Line" + map.size(), "--------------------------------");

                map.put("Empty" + map.size(), " ");
                map.put("Sign" + map.size(), "서명:");
                map.put("Empty" + map.size(), " ");
                map.put("Line" + map.size(), "--------------------------------");

                //프린터에서 개행이 아니라 공백 줄로 여백을 채운다.
                map.put("Empty" + map.size(), " ");
                map.put("Empty" + map.size(), " ");

                //프린터 출력부분
                new PM500PrintUtill().StartPrint(map, receiptPrint, printer, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }
        }
    }

    /**
     * Sets the new master row's delivery charge code to the signed-in employee; it runs right
     * after the first item creates the row.
     */
    private class UpdateWebLinkChargeCode extends AsyncTask<Void, Void, String> {    // 주문 마스터 테이블의 charge_code_delivery 코드 변경.
        @Override
        protected String doInBackground(Void... arg0) {
            String mSql = "UPDATE " + m_Table_m + " AS s SET s.charge_code_delivery = '"
                    + WebUtil.addSlashes(myapp.getEmpCode())
                    + "' WHERE s.midx = " + mOrdNo;

            return WebUtil.getSqlExec(mSql);
        }
    }

    // 거래처와 연결된 사업장의 수주로 등록
    private class OfficeReleaseTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Copies the open order into the office linked to its customer, in four steps that stop at
         * the first failure, leaving mErrMsg for the toast. The steps are: find the linked office,
         * find the customer code there that points back to this office, copy the master row, then
         * copy its detail rows under the new number.
         */
        String mErrMsg;

        int mBuyOfficeCode;
        String mBuyCustomerCode;

        int mLoginOfficeCode;
        String mLoginCustomerCode;

        int mSaleOrdNo;
        String mDealDate;

        @Override
        protected void onPreExecute() {
            mErrMsg = "오류! 사업장 수주를 완료하지 못하였습니다.";
            mDealDate = mBtnDate.getText().toString();

            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mBuyCustomerCode = mTblCust.code;
            mLoginOfficeCode = myapp.getOfcCode();

            if (!getBuyOfficeCode())
                return false;

            if (!getLoginCustomerCode())
                return false;

            if (!insertOrderMaster())
                return false;

            if (!insertOrderDetail())
                return false;

            return true;
        }

        /**
         * Looks up the link from the login office through this customer (biztype 2 or 0). No
         * result and more than one result are both errors; an empty array fails in
         * getJSONObject(0) and shows the read-error message.
         */
        private boolean getBuyOfficeCode() {
            JSONArray jsArr;
            String SQL = "SELECT a.ocode_to "
                    + "FROM ocustlink a, customer b "
                    + " WHERE a.ccode = b.code "
                    + " AND ocode_from = " + mLoginOfficeCode
                    + " AND ccode = '" + mBuyCustomerCode + "'"
                    + " AND (b.biztype = 2 OR b.biztype = 0)";

            jsArr = WebUtil.getJSArraySQL(SQL);

            if (jsArr == null) {
                mErrMsg = "오류! 해당 거래처는 사업장 연결이 되어 있지 않습니다.";
                return false;
            } else if (jsArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처에 두 개 이상의 사업장이 연결되었습니다.";
                return false;
            }

            try {
                mBuyOfficeCode = jsArr.getJSONObject(0).getInt("ocode_to");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * Reverse link: the customer in the linked office that points back to the login office
         * (biztype 2 or 1).
         */
        private boolean getLoginCustomerCode() {
            JSONArray jsArr;
            String SQL = "SELECT a.ccode "
                    + " FROM ocustlink a, customer b "
                    + " WHERE a.ccode = b.code "
                    + " AND ocode_from = " + mBuyOfficeCode
                    + " AND ocode_to = " + mLoginOfficeCode
                    + " AND (b.biztype = 2 OR b.biztype = 1)";
            jsArr = WebUtil.getJSArraySQL(SQL);

            if (jsArr == null) {
                mErrMsg = "오류! 현재 로그인 사업장이 해당 거래처의 사업장 입/출고에 연결이 되어 있지 않습니다.";
                return false;
            } else if (jsArr.length() > 1) {
                mErrMsg = "오류! 해당 거래처의 사업장 입/출고 연결이 다중으로 되어 있습니다.";
                return false;
            }

            try {
                mLoginCustomerCode = jsArr.getJSONObject(0).getString("ccode");
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 해당 거래처의 사업장 연결정보를 가져오지 못하였습니다.";
                return false;
            }

            return true;
        }

        /**
         * INSERT ... SELECT copies the master row, swapping in the linked office and the reverse
         * customer code and setting input_type 61. The new row's id is read from the reply after
         * ";id=".
         */
        private Boolean insertOrderMaster() {
            final String insertOrderTable = "INSERT INTO " + m_Table_m + "("
                    + "`route`, `ordstate`, `ocode`, `ccode`, `orddate`, `deliverydate`, `remarks`, `gcode` "
                    + ", `consignee_name`, `consignee_zipcode`,  `consignee_addr_m`, `consignee_addr_d`, `consignee_telno`, `consignee_hpno`"
                    + ", `transport_msg`, `freight_term` ,`tracking_number`"
                    + ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`"
                    + ", `charge_code`, `input_type`"
                    + ") ";

            // Copying needs a saved order; a new order still has mOrdNo 0.
            if (mOrdNo > 0) {

                // Release Master를 만들고 해당 orderno를 가져온다
                String Result = WebUtil.getSqlExec(insertOrderTable
                        + "SELECT `route`, `ordstate`, " + mBuyOfficeCode + ", '" + WebUtil.addSlashes(mLoginCustomerCode) + "', `orddate`, `deliverydate`, `remarks`, `gcode`"
                        + ", `consignee_name`, `consignee_zipcode`, `consignee_addr_m`, `consignee_addr_d`, `consignee_telno`, `consignee_hpno`"
                        + ", `transport_msg`, `freight_term` , `tracking_number`"
                        + ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`"
                        + ", `charge_code`, 61 "
                        + "FROM " + m_Table_m + " WHERE midx = " + mOrdNo);

                // 등록된 아이디(고유번호)를 가져온다
                String strNo = WebUtil.parseData(Result, ";id=", OrdEditAct.this);

                if (!strNo.equals(""))
                    mSaleOrdNo = Integer.parseInt(strNo);
                else {
                    mErrMsg = "오류! 사업장수주 등록된 주문번호 가져오기에 실패했습니다.";
                    return false;
                }
            } else {
                ViewUtil.msgBox(OrdEditAct.this, "수주로 넘길 자료가 유효하지 않습니다.\n다시 시도해 주세요.");
                return false;
            }

            return true;
        }

        /**
         * Copies every detail row of mOrdNo under mSaleOrdNo, keeping seq and amounts; success is
         * a reply starting with [ok].
         */
        private Boolean insertOrderDetail() {
            if (mOrdNo <= 0) {
                ViewUtil.msgBox(OrdEditAct.this, "수주로 넘길 자료가 유효하지 않습니다.\n다시 시도해 주세요.");
                return false;
            }

            final String insertOrderTable = "INSERT INTO " + m_Table_d + " ("
                    + "`midx`,  `seq`,  `pcode`,  `pname`,  `pnorm`,  `qty`,  `price` "
                    + ", `sup_amt`, `vat`, `dc`, `tot_amt` , `remarks`, `input_type`"
                    + ", `out_tot_qty`,  `delivery_qty`,  `cancel_qty`, `keep_qtym`, `delay_qty` "
                    + ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`"
                    + ") ";

            // 구매상세 Insert
            String Result = WebUtil.getSqlExec(insertOrderTable
                    + "SELECT " + mSaleOrdNo
                    + ",  `seq`,  `pcode`,  `pname`,  `pnorm`,  `qty`,  `price` "
                    + ", `sup_amt`, `vat`, `dc`, `tot_amt` , `remarks`, 61"
                    + ", `out_tot_qty`,  `delivery_qty`,  `cancel_qty`, `keep_qtym`, `delay_qty` "
                    + ", `data_created`,  `data_creator`, `data_updated`,  `data_updater`"
                    + " FROM " + m_Table_d + " "
                    + "WHERE midx = " + mOrdNo);

            if (Result.startsWith("[ok]")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * On success only the local list is cleared; mOrdNo, the customer and the memo stay.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            if (!result) {
                MJToast.Show(getApplicationContext(), mErrMsg);
            } else {
                // 현재주문서를 초기화
                if (mArrList.size() != 0) {
                    mListCurPos = -1;
                    mArrList.clear();
                    mListAdapt.notifyDataSetChanged();
                }

                MJToast.Show(getApplicationContext(), "사업장 수주 작업을 완료하였습니다.");
            }
        }
    }

    /**
     * Picks the lowest-coded visible storehouse linked to the login office; any failure keeps the
     * default of 1.
     */
    public class GetOfficeStoreCode extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            int scode = 1;

            try {
                String sql = "";
                sql = "SELECT s.code FROM storehouses s "
                        + "INNER JOIN office_x_storehouse os ON (os.scode = s.code AND os.ocode = " + myapp.getOfcCodeStr() + ") ";
                sql += "WHERE s.hidden = 0 ";
                sql += "ORDER BY s.code ";
                sql += "LIMIT 0, 1 ";
                scode = WebUtil.getSqlResultInt(sql);
            } catch (Exception ex) {
            }

            return scode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mOfficeScode = result;
        }
    }

    /**
     * Sorts mArrList in place, then reverses it for the descending positions in m_iSortPosition.
     * The reverse flag only controls the empty-list message and the completion toast. Positions 0
     * and 1 are name sorts, 2 and 3 quantity sorts.
     */
    private void sortMainList(Comparator<OrdEditMainItem> comp, boolean reverse) {

        if (mArrList.size() == 0) {
            if (reverse)
                ViewUtil.msgBox(this, "정렬 할 거래내역이 없습니다.");
            return;
        }
        Collections.sort(mArrList, comp);

        if (m_iSortPosition == SORT_PNAME_DESE || m_iSortPosition == SORT_QNT_DESC) {
            Collections.reverse(mArrList);
        }

        mListAdapt.notifyDataSetChanged();

        if (reverse) {
            if (m_iSortPosition <= 1) {
                MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
            } else {
                MJToast.Show(getApplicationContext(), "(수량 순 정렬완료)");
            }
        }
    }

    /**
     * Writes the HTML sheet to internal storage and shares it with any app that handles
     * ACTION_SEND, with a short supplier summary as the body. The customer's address is filled in
     * only when the customer has one.
     */
    private void sendOrderSheetEmail() {
        String subject = (mBizMode == 0 ? "발주서" : "주문서");

        String text = "";
        text += "발행일자 : " + mBtnDate.getText().toString() + "\n";
        text += "공급자 : " + myapp.getOfcName() + "\n";
        text += "사업자번호 : " + myapp.getOfcSn() + "\n";
        text += "대표자 : " + myapp.getOfcCeo() + "\n";
        text += "연락처 : " + myapp.getOfcTel() + "\n";

        Boolean success = saveHtmlFile(getHtmlTypeOrderSheet());
        if (!success) {
            MJToast.Show(getApplicationContext(), "주문서 첨부파일 생성에 실패하였습니다.");
            return;
        }

        File orderSheet = new File(new File(getFilesDir(), "Documents/BribeRix/order"), "/OrderSheet.html");
        Uri contentUri;

        // From API 23 on, the file goes out as a FileProvider content URI, whose authority,
        // packageName + ".provider", must match a provider declared in the manifest. Older
        // versions pass a plain file URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // 롤리팝 이하버전
            contentUri = Uri.fromFile(orderSheet);
        } else {
            contentUri = FileProvider.getUriForFile(OrdEditAct.this, getApplicationContext().getPackageName() + ".provider", orderSheet);
        }

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
        if (!TextUtils.isEmpty(mTblCust.email)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mTblCust.email});
        }
        emailIntent.setType("text/html");
        startActivity(emailIntent);
    }

    /**
     * Builds the sheet as one XHTML string: order number, customer block, supplier block, grand
     * total, item table padded to at least 10 rows, then the memo. Rows and totals come from the
     * filtered list while completed rows are hidden, matching the screen.
     */
    private String getHtmlTypeOrderSheet() {
        String orderNo = String.valueOf(mOrdNo);
        String orderDate = mBtnDate.getText().toString();
        String compName = mTblCust.compname;
        String custTelNo = mTblCust.telno;
        String custFaxNo = mTblCust.fax;
        String custAddr = mTblCust.addr1;
        if (!TextUtils.isEmpty(mTblCust.addr2))
            custAddr += " " + mTblCust.addr2;
        String bigo = mTxtBigo.getText().toString();

        String ofcSn = myapp.getOfcSn();
        String ofcName = myapp.getOfcName();
        String ofcCeo = myapp.getOfcCeo();
        String ofcAddr = myapp.getOfcAddr();
        String ofcStatus = myapp.getOfcStatus();
        String ofcItem = myapp.getOfcItem();
        String ofcTelNo = myapp.getOfcTel();
        String ofcFaxNo = myapp.getOfcFax();

        ArrayList<OrdEditMainItem> orderList = new ArrayList<>();
        double totalAmt = 0.0;
        double totalQty = 0.0;

        if (IsHidePayment) {
            orderList = mArrListNotPayment;
        } else {
            orderList = mArrList;
        }

        for (int i = 0; i < orderList.size(); i++) {
            OrdEditMainItem rec = orderList.get(i);
            totalQty += rec.qnt;
            totalAmt += rec.total;
        }

        String result = "";

        result += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        result += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        result += "<head>";
        result += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        result += "<title>Untitled Document</title>";
        result += "<style type=\"text/css\">";
        result += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        result += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        result += "dl, ul, ol, li { list-style: none }";
        result += "img, fieldset { border: none }";
        result += "legend, hr { display: none }";
        result += "table { border-collapse: collapse;line-height:1em; }";
        result += "td { font-size:12px;text-align:center }";
        result += ".taxContainer table {border-collapse: collapse;line-height:1em;}";
        result += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span {font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important;}";
        result += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        result += ".taxContainer { position: relative;width:600px; }";
        result += ".taxContainer table th { color:#434343;background:#d5e4ff }";
        result += ".taxContainer table td { color:#000 }";
        result += ".taxContainer table th,";
        result += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        result += ".taxContainer table th.bL,";
        result += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        result += ".taxContainer table th.Nb,";
        result += ".taxContainer table td.Nb { border-bottom: 0 none }";
        result += ".taxContainer table th.Nr,";
        result += ".taxContainer table td.Nr { border-right: 0 none }";
        result += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        result += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        result += ".topSection {position:relative;width:100%;height:40px;line-height:40px;}";
        result += ".topSection .title {font-size:18px}";
        result += ".topSection .number {position:absolute;top:10px;left:10px;color:#434343;font-size:12px}";
        result += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        result += ".midSectionL p,";
        result += ".midSectionR th,";
        result += ".midSectionR td {padding:3px 0 0;}";
        result += ".midSection th span,";
        result += ".midSection td span {height:24px;line-height:12px;}";
        result += ".midSection td .midSectionL {position:relative;}";
        result += ".midSection td .signature {position:absolute;top:46px;left:123px;width:35px;height:35px}";
        result += ".midSection td .signature_paper {position:absolute;top:33px;left:263px;width:35px;height:35px}";
        result += ".midSection th span.Lh15 {line-height:15px}";
        result += ".midSection td span.smallTxt {font-size:11px;vertical-align:middle}";
        result += ".midSectionL {text-align:left;padding:0 10px;}";
        result += ".midSectionL .receiver {margin:0 0 5px;height:15px;text-align:right;border-bottom:1px solid #5294e0}";
        result += ".midSectionL .receiver span {font-size:16px;}";
        result += ".midSectionL .text {height:14px;margin:5px 0;}";
        result += ".itemSection {width:100%;border-top:2px solid #5294e0}";
        result += ".itemSection th,";
        result += ".itemSection td {padding:3px 0 0;height:29px;line-height:29px}";
        result += ".itemSection th {background:#faf9ff}";
        result += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        result += ".totalSection th,";
        result += ".totalSection td { padding:3px 0 0;height:16px }";
        result += ".totalSection th { background:#faf9ff }";
        result += ".totalSection td { font-weight:600; }";
        result += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        result += ".footerWarp span { color:#5294e0;font-size:12px; }";
        result += ".footerWarp .Product { position:absolute;left:0; }";
        result += ".footerWarp .Tel { position:absolute;right:0; }";
        result += "</style>";
        result += "</head>";
        result += "<body>";
        result += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        result += "<table class=\"taxContainer\">";
        result += "<tr>";
        result += "<td>";
        result += "<div class=\"topSection\">";
        // Purchase orders get a different title and a vertical receiver label instead of the
        // supplier label.
        if (mBizMode == 0)
            result += "<p class=\"title\"><strong>발&nbsp;&nbsp;&nbsp;주&nbsp;&nbsp;&nbsp;서</strong></p>";
        else
            result += "<p class=\"title\"><strong>주&nbsp;&nbsp;&nbsp;문&nbsp;&nbsp;&nbsp;서</strong></p>";
        result += "<span class=\"number\">No." + orderNo + "</span>";
        result += "</div>";
        result += "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<td>";
        result += "<table class=\"midSection\">";
        result += "<tr>";
        result += "<td class=\"Nb\">";
        result += "<div class=\"midSectionL\" style=\"width: 280px;height:130px;\">";
        result += "<p>" + orderDate + "</p>";
        result += "<p class=\"receiver\"><span>" + compName + "</span> 귀하</p>";
        result += "<p>고객전화 : " + custTelNo + "<p>";
        result += "<p>고객팩스 : " + custFaxNo + "<p>";
        result += "<p>고객주소 : " + custAddr + "</p>";
        result += "<p>접수일자 : " + orderDate + "</p>";
        result += "</div>";
        result += "</td>";
        result += "<td class=\"Nb Nr\">";
        result += "<table class=\"midSectionR\" style=\"width: 299px;height:150px;\">";
        result += "<tr>";
        if (mBizMode == 0)
            result += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        else
            result += "<th rowspan=\"5\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        result += "<th style=\"width: 43px;\">등록<br>번호</th>";
        result += "<td colspan=\"4\" class=\"Nr\"><strong>" + ofcSn + "</strong></td>";
        result += "</tr>";
        result += "<tr>";
        result += "<th style=\"width: 43px;\">상호</th>";
        result += "<td style=\"width: 94px;\">" + ofcName + "</td>";
        result += "<th style=\"width: 43px;\">성명</th>";
        result += "<td style=\"width: 94px;\" class=\"Nr\">" + ofcCeo + "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<th>주소</th>";
        result += "<td colspan=\"3\" class=\"Nr alignL\">";
        result += "<p>" + ofcAddr + "</p>";
        result += "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<th>업태</th>";
        result += "<td><span class=\"smallTxt\">" + ofcStatus + "</span></td>";
        result += "<th>종목</th>";
        result += "<td><span class=\"smallTxt\" class=\"Nr\">" + ofcItem + "</span></td>";
        result += "</tr>";
        result += "<tr>";
        result += "<th class=\"Nb\">전화</th>";
        result += "<td class=\"Nb\">" + ofcTelNo + "</td>";
        result += "<th class=\"Nb\">팩스</th>";
        result += "<td class=\"Nb Nr\">" + ofcFaxNo + "</td>";
        result += "</tr>";
        result += "</table>";
        result += "</td>";
        result += "</tr>";
        result += "</table>";
        result += "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<td>";
        result += "<table class=\"totalSection\">";
        result += "<tr>";
        result += "<th class=\"Nb\" style=\"width:119px;height: 32px;\">합계금액</th>";
        result += "<td class=\"Nb Nr\">￦ " + myapp.getWonFormat(totalAmt) + "</td>";
        result += "</tr>";
        result += "</table>";
        result += "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<td>";
        result += "<table class=\"itemSection\">";
        result += "<tr>";
        result += "<th style=\"width:23px\">No</th>";
        result += "<th style=\"width:195px\">상품명</th>";
        result += "<th style=\"width:46px\">규격</th>";
        result += "<th style=\"width:32px\">단위</td>";
        result += "<th style=\"width:46px\">수량</th>";
        result += "<th style=\"width:83px\">단가</th>";
        result += "<th style=\"width:83px\">금액</th>";
        result += "<th style=\"width:83px\" class=\"Nr\">비고</th>";
        result += "</tr>";

        for (int i = 0; i < orderList.size(); i++) {
            OrdEditMainItem rec = orderList.get(i);
            result += "<tr>";
            result += "<td>" + String.format("%01d", (i + 1)) + "</td>";
            result += "<td>" + rec.prodName + "</td>";
            result += "<td>" + rec.prodNorm + "</td>";
            result += "<td>단위</td>";
            result += "<td>";
            // A zero quantity, price or amount leaves its cell empty.
            if (rec.qnt != 0) {
                result += myapp.getQntFormat(rec.qnt);
            }
            result += "</td>";
            result += "<td class=\"alignR\">";
            if (rec.price != 0) {
                result += myapp.getPriFormat(rec.price);
            }
            result += "</td>";
            result += "<td class=\"alignR\">";
            if (rec.total != 0) {
                result += myapp.getWonFormat(rec.total);
            }
            result += "</td>";
            result += "<td class=\"Nr alignR\">";
            result += "</td>";
            result += "</tr>";
        }

        // Pads with empty rows so a short order still fills ten lines; for example, 3 items add 7
        // blank rows.
        if (orderList.size() < 10) {
            for (int i = 0; i < (10 - orderList.size()); i++) {
                result += "<tr>";
                result += "<td></td>";
                result += "<td></td>";
                result += "<td></td>";
                result += "<td></td>";
                result += "<td></td>";
                result += "<td class=\"alignR\"></td>";
                result += "<td class=\"alignR\"></td>";
                result += "<td class=\"Nr alignR\"></td>";
                result += "</tr>";
            }
        }

        result += "<tr>";
        result += "<th style=\"width:119px;height: 32px;\" colspan=\"4\" >합계</th>";
        result += "<td>" + myapp.getQntFormat(totalQty) + "</td>";
        result += "<td colspan=\"2\" class=\"alignR\">" + myapp.getWonFormat(totalAmt) + "</td>";
        result += "<td class=\"Nr\"></td>";
        result += "</tr>";
        result += "</table>";
        result += "</td>";
        result += "</tr>";
        result += "<tr>";
        result += "<td>";
        result += "<table class=\"totalSection\">";
        result += "<tr>";
        result += "<th class=\"Nb\" style=\"width:39px;height:90px;\">주문<br>메모</th>";
        result += "<td class=\"Nr Nb alignL\" colspan=\"9\">";
        result += "<p>" + bigo + "</p>";
        result += "</td>";
        result += "</tr>";
        result += "</table>";
        result += "</td>";
        result += "</tr>";
        result += "</table>";
        result += "</div>";
        result += "<div class=\"footerWarp\">";
        result += "<span class=\"Product\">천년경원3CS</span>";
        result += "<span class=\"Tel\">프로그램/용지문의: 샘플소프트(0000-0000)</span>";
        result += "</div>";
        result += "</body>";
        result += "</html>";

        return result;
    }

    /**
     * Creates the folder under getFilesDir() if needed and overwrites OrderSheet.html. getBytes()
     * uses the platform default charset, which on Android is UTF-8 and matches the page's meta
     * tag. The leading slash in the child name still resolves under rootPath.
     */
    private boolean saveHtmlFile(String cont) {
        File rootPath = new File(getFilesDir(), "Documents/BribeRix/order");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File orderSheet = new File(rootPath, "/OrderSheet.html");

        try {
            FileOutputStream output = new FileOutputStream(orderSheet);
            output.write(cont.getBytes());
            output.flush();
            output.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //상품코드로 검색할 때는 숫자 키패드를 띄운다.
    private void UpdateFindProductKeyboardState() {
        // Compares the shown type text with the product-code label, so this depends on that exact
        // label in R.array.find_type_prod.
        if (myapp.isUseNewLayOut) {
            if (mSpinFindPType_new.getText().toString().equals("상품코드")) {
                mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            if (mSpinFindPType.getSelectedItem().toString().equals("상품코드")) {
                mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
