/*
 * Shows a paged, searchable list of the office's products. Each page comes from a parameterised
 * SQL query that WebUtil runs on a background AsyncTask, and its rows are appended to mArrList
 * behind ProdListAdt. A new search can start from the keyboard action, from the search box's right
 * drawable, from a barcode scan, or when ProdDetailAct returns RESULT_OK. Each of these first
 * resets paging with iniTotAmt and then calls queryList, while stopping at the bottom of the list
 * asks for the next page of 100 rows. The paging fields mLimitStart, searchEndFlag and
 * mOnScrollFlag are shared by the query, the result handler and the scroll listener, and
 * onResume/onPause attach and detach this screen from the chosen scanner.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.ProdListAdt;
import co.briberix.jego3s.adt.ProdListItem;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 조회 (행 선택시 상품 상세, 신규 등록)
 */
public class ProdListAct extends Jego3SAppCompatActivity {

    /**
     * Request code for ProdDetailAct; onActivityResult reloads the list only when this code comes
     * back with RESULT_OK.
     */
    private final int ACT_PROD_DETAIL = 0;

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    private EditText mEdtFind, mSpinFindPType_new;
    private ImageView mBluetoothStatus;
    private ListView mLstvMain;
    private ArrayList<ProdListItem> mArrList;
    private ProdListAdt mListAdapt;
    private boolean mIsOtherActivity;   // 매출/주문 화면에서 호출 (조회만)
    /**
     * True only when the screen was not opened from another screen, the app is not the lite
     * version and newAuthz.GetValue("ProductManageUC", 1) is true; it controls the New button and
     * whether a tapped row opens in 'E' or 'V' mode.
     */
    private boolean mCanEdit;
    /**
     * Cleared in onPreExecute and set again in onPostExecute, so the scroll listener cannot start
     * a second page load while a query is in flight.
     */
    private boolean mOnScrollFlag = true;
    /**
     * Set by onScroll when the last row is visible; read when scrolling settles to decide whether
     * to fetch the next page.
     */
    private boolean isLoading = false;
    /**
     * Set once a result marks the end of the data; it blocks further scroll loads and the progress
     * dialog until iniTotAmt resets it.
     */
    private boolean searchEndFlag = false;
    /**
     * Cleared while the list is flinging so mOnClick ignores button taps during fast scrolls.
     */
    private boolean searchEnable = true;
    /**
     * Row offset for the SQL LIMIT clause; after each result it grows by mItemCount, giving
     * offsets 0, 100, 200 and so on.
     */
    private int mLimitStart = 0;
    private int mItemCount = 100;
    private String mScannerKind = "";
    /**
     * Most recently started query; onPostExecute drops results from any older task, so only the
     * latest search fills the list.
     */
    private QuerySvTask mQueryTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_list);

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        // Read once here; onResume and onPause branch on it, and any value other than XPDA, PM500
        // or PM90 falls back to the broadcast receiver.
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        mIsOtherActivity = getIntent().getBooleanExtra("mIsOtherActivity", false);
        mCanEdit = !mIsOtherActivity && !myapp.isLiteVer() && myapp.newAuthz.GetValue("ProductManageUC", 1);

        initViews();
        // Loads the first page as soon as the views exist, using the search box text and the find
        // type set up in initViews.
        queryList();
    }

    private void initViews() {
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - 상품 조회");
        setSupportActionBar(mTopToolbar);

        mSpinFindPType_new = (EditText) findViewById(R.id.spin_find_type_new);
        // Starts the find-type field at index 0 of find_type_prod, which queryList handles as its
        // default all-fields search.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 0);
        mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-choice dialog with the current type preselected; picking an item writes
                // its text into the field and closes the dialog without starting a search.
                new AlertDialog.Builder(ProdListAct.this, R.style.Theme_Holo_Dialog_Alert)
                        .setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(R.array.find_type_prod, getFindType(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), which);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        mEdtFind = (EditText) findViewById(R.id.txt_find);
        mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any positive IME action id starts a fresh search from the first page; returning
                // false leaves the editor's default handling in place.
                if (actionId > 0) {
                    iniTotAmt();
                    queryList();
                }
                return false;
            }
        });
        // Tapping the right-side drawable of the search box runs the same fresh search as the
        // keyboard action.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                iniTotAmt();
                queryList();
                return true;
            }
        });

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        findViewById(R.id.btn_new).setVisibility(mCanEdit ? View.VISIBLE : View.GONE);

        mArrList = new ArrayList<ProdListItem>();
        mListAdapt = new ProdListAdt(this, R.layout.prod_list_row, mArrList, myapp);
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped product in edit mode 'E' when editing is allowed, otherwise in
                // view mode 'V'.
                startActOnProdDetail(mArrList.get(position).prodCode, mCanEdit ? 'E' : 'V');
            }
        });
        mLstvMain.setOnScrollListener(onScroll);
    }

    /**
     * Maps the text shown in the find-type field back to its index in find_type_prod; queryList's
     * switch branches on this index.
     */
    private int getFindType() {
        return ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod));
    }

    /**
     * Resets paging for a new search by clearing the rows, allowing more pages and restarting the
     * offset at 0; the adapter refresh happens when the next result arrives.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing does not stop this method, so the scanner setup below still runs and onPause
        // will undo it.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        if (myapp.isUseScanner()) {
            try {
                // The dedicated scanner helpers get this activity through static fields so they
                // can call ReadBarCodeData; any other kind listens for the scanner broadcast and
                // refreshes the connection icon.
                if (mScannerKind.equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mProdListAct = this;
                    XPDAScannerProcess.mActivityName = "mProdListAct";
                } else if (mScannerKind.equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mProdListAct = this;
                    PM500ScannerUtill.mActivityName = "mProdListAct";
                } else if (mScannerKind.equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mProdListAct = this;
                    PM90ScannerUtill.mActivityName = "mProdListAct";
                } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentFilter);
                    barcodeStatusImageChange();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MJToast.Show(getApplicationContext(), "스캐너 초기화 오류!\n" + e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            // Only the broadcast fallback registered a receiver in onResume, so only that case
            // unregisters it here.
            if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
            // Each static reference is cleared only if it still points at this instance, so a
            // screen that has since taken the scanner keeps it.
            if (XPDAScannerProcess.mProdListAct == this) {
                XPDAScannerProcess.mProdListAct = null;
                XPDAScannerProcess.mActivityName = "";
            }
            if (PM500ScannerUtill.mProdListAct == this) {
                PM500ScannerUtill.mProdListAct = null;
                PM500ScannerUtill.mActivityName = "";
            }
            if (PM90ScannerUtill.mProdListAct == this) {
                PM90ScannerUtill.mProdListAct = null;
                PM90ScannerUtill.mActivityName = "";
            }
        }
    }

    /**
     * Calls scannerConnect(true, "") and shows the connected or disabled Bluetooth icon depending
     * on its boolean result.
     */
    private void barcodeStatusImageChange() {
        if (myapp.isUseScanner()) {
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
            }
        }
    }

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message type arrives in msgwhat; state changes refresh the icon, barcode reads
            // with non-null data start a search, and other types are ignored.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    barcodeStatusImageChange();
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String barcode = intent.getStringExtra("msgdata");
                    if (barcode != null) ReadBarCodeData(barcode);
                    break;
            }
        }
    };

    /**
     * Called by the receiver or the scanner helpers. Unless the find type is already the
     * all-fields index 0, it is switched to barcode (4); the scanned text then replaces the search
     * box and a fresh search runs.
     */
    public void ReadBarCodeData(String barcode) {
        if (getFindType() != 0) {
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
        }
        mEdtFind.setText(barcode);
        iniTotAmt();
        queryList();
    }

    public void mOnClick(View v) {
        // Taps are ignored while the list is flinging.
        if (!searchEnable) return;

        switch (v.getId()) {
            case R.id.btn_new:
                // A new product opens in mode 'A' with no pcode extra.
                startActOnProdDetail(null, 'A');
                break;
            case R.id.bluetooth_status:
                if (myapp.isUseScanner()) {
                    // Tapping the status icon calls scannerConnect(false) and then redraws the
                    // icon from the new connection state.
                    myapp.scannerConnect(false);
                    barcodeStatusImageChange();
                }
                break;
        }
    }

    /**
     * Opens ProdDetailAct for a result, passing the save-mode char and, when given, the product
     * code.
     */
    private void startActOnProdDetail(String pcode, char saveMode) {
        Intent intent = new Intent(this, ProdDetailAct.class);
        intent.putExtra("saveMode", saveMode);
        if (pcode != null) intent.putExtra("pcode", pcode);
        startActivityForResult(intent, ACT_PROD_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the list unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == ACT_PROD_DETAIL) { // 등록/수정된 상품을 다시 조회
            iniTotAmt();
            queryList();
        }
    }

    /**
     * Builds one SQL string with ? placeholders and a matching params list, then runs it on a new
     * QuerySvTask. Parameters must be added in the same order as the ? marks appear, with the
     * office code always first.
     */
    private void queryList() {
        String sql = "select m.code, m.code1, m.code2, m.pce_bcode1, m.name, m.norm, d.saleprice, d.buyprice, IFNULL(pm.name, '') AS maker"
                + " from product_m m inner join product_d d on m.code = d.pcode"
                + " left join product_maker pm on m.maker_code = pm.code"
                + " where m.hidden = 0 and d.ocode = ?";
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(myapp.getOfcCode());

        // With an empty search box no filter is added, so every non-hidden product priced for the
        // office is listed.
        if (mEdtFind.getText().length() > 0) {
            String args = mEdtFind.getText().toString();
            String like = "%" + args + "%";
            // When isJaUm is true, the name and norm conditions come from MjHelper.SqlJaUm instead
            // of LIKE ?, and no parameter is added for them.
            boolean isJaUm = MjHelper.isJaUm(args);
            // The scaner_prodfind_like preference switches the six barcode columns between exact
            // match and a %text% LIKE.
            boolean bcodeLike = mSharePref.getBoolean("scaner_prodfind_like", false);
            String bcode = bcodeLike
                    ? " (m.pce_bcode1 LIKE ? or m.pce_bcode2 LIKE ? or m.pce_bcode3 LIKE ?"
                      + " or m.box_bcode1 LIKE ? or m.box_bcode2 LIKE ? or m.box_bcode3 LIKE ?)"
                    : " (m.pce_bcode1 = ? or m.pce_bcode2 = ? or m.pce_bcode3 = ?"
                      + " or m.box_bcode1 = ? or m.box_bcode2 = ? or m.box_bcode3 = ?)";
            // Six copies of one value, one for each barcode placeholder in bcode.
            List<String> bcodeArgs = Collections.nCopies(6, bcodeLike ? like : args);
            String name = isJaUm ? " " + MjHelper.SqlJaUm(args, "m.name") : " m.name like ?";
            String norm = isJaUm ? " " + MjHelper.SqlJaUm(args, "m.norm") : " m.norm like ?";

            sql += " and";
            switch (getFindType()) {
                case 1: // 상품명
                    sql += name;
                    if (!isJaUm) params.add(like);
                    break;
                case 2: // 규격
                    sql += norm;
                    if (!isJaUm) params.add(like);
                    break;
                case 3: // 상품코드
                    // Product-code search is an exact match on code1, while the management-code
                    // case below uses LIKE.
                    sql += " m.code1 = ?";
                    params.add(args);
                    break;
                case 4: // 바코드
                    sql += bcode;
                    params.addAll(bcodeArgs);
                    break;
                case 5: // 관리코드
                    sql += " m.code2 like ?";
                    params.add(like);
                    break;
                default: // 전체
                    // ORs name, norm, code1, six barcode columns and code2, adding parameters in
                    // that order: two likes for name and norm (only when not isJaUm), one for
                    // code1, six barcode values and one for code2. That is 10 extra values for
                    // ordinary text and 8 when isJaUm.
                    sql += " (" + name + " OR" + norm + " OR m.code1 like ? OR" + bcode + " OR m.code2 like ?)";
                    if (!isJaUm) Collections.addAll(params, like, like);
                    params.add(like);
                    params.addAll(bcodeArgs);
                    params.add(like);
                    break;
            }
        }
        sql += " order by m.name";
        // With mLimitStart 200 and mItemCount 100 this appends LIMIT 200 , 100, which returns rows
        // 201 to 300 in name order.
        sql += " LIMIT " + mLimitStart + " , " + mItemCount;
        // The task is stored before execute so its onPostExecute can check that it is still the
        // latest one.
        mQueryTask = new QuerySvTask();
        mQueryTask.execute(sql, params.toArray());
    }

    /**
     * Takes the SQL string and the parameter array as its two arguments, runs them through
     * WebUtil.getJSArraySQL off the UI thread, then appends rows on the UI thread.
     */
    private class QuerySvTask extends AsyncTask<Object, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            // After the end has been reached, neither the dialog is shown nor scroll loading
            // blocked, though the query itself still runs.
            if (!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(Object... sql) {
            return WebUtil.getJSArraySQL((String) sql[0], (Object[]) sql[1]);
        }

        @Override
        protected void onPostExecute(JSONArray jsa) {
            // A result from an older task is ignored completely, leaving the dialog and flags to
            // the latest task.
            if (this != mQueryTask) return;
            // A null array with no rows loaded means nothing matched. A null array later, or an
            // offset already beyond the loaded row count, marks the end; for example, after a
            // first page of 40 rows mLimitStart is 100, so the next result is treated as the end.
            if (jsa == null && mArrList.size() == 0) {
                MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
            } else if (jsa == null || mLimitStart > mArrList.size()) {
                MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                searchEndFlag = true;
            } else {
                for (int i = 0; i < jsa.length(); i++) {
                    try {
                        JSONObject row = jsa.getJSONObject(i);
                        // A row with a missing field or a non-numeric price throws, is skipped
                        // with a toast, and the loop continues with the next row.
                        mArrList.add(new ProdListItem(row.getString("code"), row.getString("code1"), row.getString("code2"),
                                row.getString("pce_bcode1"), row.getString("name"), row.getString("norm"),
                                row.getDouble("saleprice"), row.getDouble("buyprice"), row.getString("maker")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();
            // The offset advances by a full page after every accepted result, including the empty
            // and end cases.
            mLimitStart += mItemCount;
            // Scroll loading is re-enabled and the dialog closed whichever branch ran above.
            mOnScrollFlag = true;
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
        }
    }

    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is on screen; for example, first index 94 with 6 visible
            // against 100 total gives 100 >= 100.
            isLoading = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A page is fetched only when scrolling has stopped at the bottom, no query is running
            // and the end has not been reached.
            if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag && !searchEndFlag) {
                searchEnable = true;
                queryList();
            } else if (scrollState == SCROLL_STATE_FLING) {
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }
    };
}
