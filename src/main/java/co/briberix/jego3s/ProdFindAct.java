/*
 * Searches products and returns the user's choice to the calling screen. Intent extras configure
 * the shared ProdFind object, which builds an SQL string from them plus the current search type
 * and text. QuerySvTask runs that string through WebUtil in the background and refills mArrList,
 * which the adapter and ProdFind both hold. A tap, a multi-select confirm, or a single hit from
 * initial input or a scan goes to resultAct(int[], boolean). That method copies the rows into
 * TblProd objects, can load their details with QueryDetailTask, and ends in resultAct(boolean),
 * which returns the products.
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
import android.view.inputmethod.InputMethodManager;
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
import co.briberix.jego3s.adt.ProdFindAdt;
import co.briberix.jego3s.sql.ProdFind;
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

/**
 * 상품 검색 (상품 선택 후 호출한 화면에 "tblprod" 또는 "tblprod_multi"로 돌려준다)
 */
public class ProdFindAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    private InputMethodManager mInputManager;
    private EditText mEdtFind, mSpinFindPType_new;
    private ImageView mBluetoothStatus;
    private ListView mLstvMain;
    private ArrayList<ProdFindAdt.ProdFindItem> mArrList;
    private ProdFindAdt mListAdapt;
    private final ProdFind mProdFind = new ProdFind();
    /**
     * Products being returned; filled by resultAct(int[], boolean) and then read by
     * QueryDetailTask and resultAct(boolean).
     */
    private TblProd[] mSelProds;
    /**
     * mIsFullData makes a selection load product details before returning. mFirstIntentQuery marks
     * a search started from input_str or a barcode, so that a single hit is chosen automatically.
     */
    private boolean mIsFullData, mUseMultiSelect, mFirstIntentQuery, mUseBowlFlag;
    private String mScannerKind = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_find);

        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        // Read once here and passed to every loadData call in QueryDetailTask.
        mUseBowlFlag = myapp.getBowlMgtFlag();

        Intent it = getIntent();
        mIsFullData = it.getBooleanExtra("get_fulldata", false);
        mUseMultiSelect = it.getBooleanExtra("multi_select", false);
        // initViews must run before the ProdFind setup below, because it creates mArrList and
        // mEdtFind, which are handed to ProdFind and filled from input_str.
        initViews(it.getIntExtra("find_type", 0));

        // 검색 SQL 생성 조건
        mProdFind.myapp = myapp;
        mProdFind.mSharePref = mSharePref;
        // ProdFind and the adapter share this same list object, so it is cleared and refilled in
        // place and never replaced.
        mProdFind.mArrList = mArrList;
        mProdFind.mBizMode = it.getIntExtra("bizmode", 1);
        mProdFind.mCustCode = it.getStringExtra("ccode");
        mProdFind.mUseMultiSelect = mUseMultiSelect;
        mProdFind.mIsFullData = mIsFullData;
        mProdFind.mIsShowStock = it.getBooleanExtra("showstock", false);
        mProdFind.mStHouse = it.getIntExtra("sthouse", 1);
        mProdFind.mCallAct = it.getIntExtra("call_act", ProdFind.CALL_DEFAULT_ACT);
        mProdFind.m_ReceiptYn = it.getBooleanExtra("receiptyn", false);
        mProdFind.find_type_index = it.getIntExtra("find_type_index", 0);
        mProdFind.m_isShowSetData = it.getBooleanExtra("IsShowSetData", true);
        mProdFind.m_isShowBoxData = it.getBooleanExtra("IsShowBoxData", true);
        mProdFind.mScannerKind = mScannerKind;
        // 로그인 때 읽은 검색 옵션: 거래처별/사업장별 지정상품, 지정 소분류만 검색
        mProdFind.mFindByCCode = myapp.getCustomerAppointProduct();
        mProdFind.m_bOfficeProdView = myapp.getOfficeAppointProduct();
        mProdFind.m_bCustPCategoryView = myapp.getCustomerAppointCategory();
        mProdFind.m_bOfficePCategoryView = myapp.getOfficeAppointCategory();
        // mSearchProdColor keeps ProdFind's own value unless the caller passes searchProdColor.
        if (it.getStringExtra("searchProdColor") != null) mProdFind.mSearchProdColor = it.getStringExtra("searchProdColor");

        String inputStr = it.getStringExtra("input_str");
        if (!TextUtils.isEmpty(inputStr)) {
            mEdtFind.setText(inputStr);
            mFirstIntentQuery = true;
        }

        // The first search runs at once, with the input_str text if one was given and with empty
        // search text otherwise.
        queryList();
    }

    private void initViews(int findType) {
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - 상품 검색");
        setSupportActionBar(mTopToolbar);

        mSpinFindPType_new = (EditText) findViewById(R.id.spin_find_type_new);
        // The find type is stored as text in an EditText, and getFindType recovers the index from
        // that text. The order of the find_type_prod array therefore defines the type codes.
        ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), findType);
        mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ProdFindAct.this, R.style.Theme_Holo_Dialog_Alert)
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
                // Positive action IDs are keyboard actions such as search or done, while 0 is not
                // handled here. Returning false leaves the default keyboard handling in place.
                if (actionId > 0) queryList();
                return false;
            }
        });
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                queryList();
                return true;
            }
        });

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);

        // 다중선택일 때만 선택완료 버튼을 보인다.
        findViewById(R.id.btn_select).setVisibility(mUseMultiSelect ? View.VISIBLE : View.GONE);

        mArrList = new ArrayList<ProdFindAdt.ProdFindItem>();
        mListAdapt = new ProdFindAdt(this, R.layout.prod_find_row, mArrList,
                getIntent().getBooleanExtra("showstock", false), mUseMultiSelect, myapp,
                getIntent().getIntExtra("call_act", ProdFind.CALL_DEFAULT_ACT));
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap returns that single row, even when multi-select is on.
                resultAct(new int[]{position}, false);
            }
        });
    }

    private int getFindType() {
        return ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing or empty employee code closes the screen.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
        if (myapp.isUseScanner()) {
            try {
                if (mScannerKind.equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                    XPDAScannerProcess.mProdFindAct = this;
                    XPDAScannerProcess.mActivityName = "mProdFindAct";
                } else if (mScannerKind.equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                    PM500ScannerUtill.mProdFindAct = this;
                    PM500ScannerUtill.mActivityName = "mProdFindAct";
                } else if (mScannerKind.equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                    PM90ScannerUtill.mProdFindAct = this;
                    PM90ScannerUtill.mActivityName = "mProdFindAct";
                } else {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, intentFilter);
                    // Only the broadcast path refreshes the connection icon, since only that path
                    // listens for scanner state changes.
                    barcodeStatusImageChange();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myapp.isUseScanner()) {
            // Matches onResume: only the broadcast path registered mScannerReceiver.
            if (!mScannerKind.equals("XPDA") && !mScannerKind.equals("PM500") && !mScannerKind.equals("PM90")) unregisterReceiver(mScannerReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 종료된 화면을 스캐너 처리에서 계속 참조하지 않도록 해제한다.
        if (XPDAScannerProcess.mProdFindAct == this) {
            // Each static reference is cleared only if it still points to this instance, so a
            // newer search screen that has already registered itself keeps its reference. The name
            // is cleared only when it still names this screen.
            XPDAScannerProcess.mProdFindAct = null;
            if ("mProdFindAct".equals(XPDAScannerProcess.mActivityName)) XPDAScannerProcess.mActivityName = "";
        }
        if (PM500ScannerUtill.mProdFindAct == this) {
            PM500ScannerUtill.mProdFindAct = null;
            if ("mProdFindAct".equals(PM500ScannerUtill.mActivityName)) PM500ScannerUtill.mActivityName = "";
        }
        if (PM90ScannerUtill.mProdFindAct == this) {
            PM90ScannerUtill.mProdFindAct = null;
            if ("mProdFindAct".equals(PM90ScannerUtill.mActivityName)) PM90ScannerUtill.mActivityName = "";
        }
    }

    private void barcodeStatusImageChange() {
        if (myapp.isUseScanner()) {
            // The result of scannerConnect(true, "") decides the icon: connected when it returns
            // true, disabled otherwise.
            if (myapp.scannerConnect(true, "")) {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected_new);
            } else {
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
            }
        }
    }

    // 스캐너 메시지 수신 (1: 연결 상태 변경, 2: 바코드 데이터)
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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

    public void ReadBarCodeData(String barcode) {
        // 전체 검색이 아니면 바코드 항목으로 바꿔서 검색한다.
        if (getFindType() != 0) {
            // With type 2 selected, the type switches to index 4 before searching; with type 0 it
            // stays 0.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), 4);
        }
        mEdtFind.setText(barcode);
        // Setting this flag lets a scan that finds exactly one product be returned without another
        // tap.
        mFirstIntentQuery = true;
        queryList();
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // Positions come from the adapter's checked rows. An empty selection only shows a
                // message, and the screen stays open.
                ArrayList<Integer> checked = mListAdapt.getCheckedPositions();
                if (checked.size() == 0) {
                    MJToast.Show(getApplicationContext(), "선택된 상품이 없습니다.");
                    return;
                }
                int[] positions = new int[checked.size()];
                for (int i = 0; i < positions.length; i++) positions[i] = checked.get(i);
                resultAct(positions, true);
                break;
            case R.id.bluetooth_status:
                if (myapp.isUseScanner()) {
                    // Tapping the Bluetooth icon calls scannerConnect(false), then redraws the
                    // icon from the resulting connection state.
                    myapp.scannerConnect(false);
                    barcodeStatusImageChange();
                }
                break;
        }
    }

    private void queryList() {
        // Both fields get the current type index. StartFindProd builds the SQL from these and the
        // other ProdFind fields, and the string becomes the task's only argument.
        mProdFind.iFindTypePosition = getFindType();
        mProdFind.find_type = mProdFind.iFindTypePosition;
        mProdFind.mFindProdName = mEdtFind.getText().toString();
        new QuerySvTask().execute(mProdFind.StartFindProd());
    }

    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            // The progress dialog is not shown once the activity is finishing.
            if (!isFinishing()) mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(String... sSQL) {
            // Runs on a background thread; a null result is treated as no hits.
            return WebUtil.getJSArraySQL(sSQL[0]);
        }

        @Override
        protected void onPostExecute(JSONArray jsa) {
            // Old rows are dropped before the result is checked, so an empty or failed search
            // leaves an empty list.
            mArrList.clear();
            if (jsa == null) {
                MJToast.Show(getApplicationContext(), "검색 결과가 한건도 없습니다.");
            } else {
                // The keyboard is hidden only when a result array came back.
                mInputManager.hideSoftInputFromWindow(mEdtFind.getWindowToken(), 0);
                String today = DateTimeUtil.getToDay();
                for (int i = 0; i < jsa.length(); i++) {
                    try {
                        JSONObject jo = jsa.getJSONObject(i);
                        // 특별가: 적용기간 안에 있을 때만, 없으면 -1
                        double specialPrice = -1d;
                        // Dates are compared as strings, so they must use the same fixed-width
                        // format as getToDay. The special price applies only when price and start
                        // date are present, today is on or after the start, and today is on or
                        // before the end date or no end date is set. Otherwise it stays -1.
                        if (jo.has("price") && !jo.isNull("price") && !jo.isNull("start_date")
                                && today.compareTo(jo.getString("start_date")) >= 0
                                && (jo.isNull("end_date") || today.compareTo(jo.getString("end_date")) <= 0)) {
                            specialPrice = jo.getDouble("price");
                        }
                        // code and name are required and throw if absent. The other columns fall
                        // back to empty strings or 0 through the opt* calls.
                        ProdFindAdt.ProdFindItem item = mListAdapt.new ProdFindItem(jo.getString("code"), jo.optString("code1"),
                                jo.optString("code2"), jo.optString("pce_bcode1"), jo.getString("name"), jo.optString("norm"),
                                jo.optDouble("saleprice", 0d), jo.optDouble("buyprice", 0d), specialPrice, jo.optDouble("qty", 0d), 0d,
                                jo.optString("color"), mProdFind.mBizMode, jo.optInt("set_yn", 0), jo.optDouble("pointrate", 0d),
                                "", 0d, "");
                        mArrList.add(item);
                    } catch (JSONException e) {
                        // A malformed row is reported and skipped, and the remaining rows still
                        // load.
                        e.printStackTrace();
                        MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    }
                }
            }
            mListAdapt.notifyDataSetChanged();
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();

            // 입력값(바코드)으로 찾은 상품이 하나면 바로 선택한다.
            if (mFirstIntentQuery) {
                mFirstIntentQuery = false;
                // Auto-selection happens only once per flagged search, and only when exactly one
                // row came back and multi-select is off. With 0 or 2 or more rows the user
                // chooses.
                if (mArrList.size() == 1 && !mUseMultiSelect) resultAct(new int[]{0}, false);
            }
        }
    }

    /**
     * Each position indexes mArrList. The fields shown in the list are copied into a new TblProd
     * per position, in the given order.
     */
    private void resultAct(int[] positions, boolean isMulti) {
        mSelProds = new TblProd[positions.length];
        for (int i = 0; i < positions.length; i++) {
            ProdFindAdt.ProdFindItem item = mArrList.get(positions[i]);
            TblProd tp = new TblProd();
            tp.code = item.prodCode;
            tp.code1 = item.prodCode1;
            tp.code2 = item.prodCode2;
            tp.bcode = item.prodBCode;
            tp.name = item.prodName;
            tp.norm = item.prodNorm;
            tp.saleprice = item.salePrice;
            tp.buyprice = item.buyPrice;
            tp.curQnt = item.curQnt;
            tp.amount = item.amount;
            tp.bmanage = item.set_yn;
            tp.pointrate = item.pointrate;
            tp.udi = item.udi;
            tp.udiqty = item.udiqty;
            tp.remarks = item.remarks;
            mSelProds[i] = tp;
        }
        // With get_fulldata set, the details are loaded off the main thread before returning.
        // Otherwise the copied list fields are returned as they are.
        if (mIsFullData) {
            new QueryDetailTask().execute(isMulti);
        } else {
            resultAct(isMulti);
        }
    }

    // 전체 정보 요청시 상품 상세(과세, 입수, 바코드 등)를 읽는다.
    private class QueryDetailTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Kept from doInBackground so that onPostExecute can pass the multi flag on to resultAct.
         */
        private boolean isMulti;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            isMulti = params[0];
            for (TblProd tp : mSelProds) {
                // Stops at the first product whose loadData fails and reports failure; products
                // before it keep what they loaded.
                if (!tp.loadData(false, myapp.getOfcCode(), mProdFind.mStHouse, mUseBowlFlag)) return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed before either outcome is handled.
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            // On failure the screen stays open with a message, and nothing is returned.
            if (!result) {
                MJToast.Show(getApplicationContext(), "추가 정보 쿼리실패");
            } else {
                resultAct(isMulti);
            }
        }
    }

    private void resultAct(boolean isMulti) {
        Intent it = new Intent();
        it.putExtra("find_type", getFindType());
        it.putExtra("multi_selected", isMulti);
        // Multi-select returns the whole array as tblprod_multi; otherwise only the first product
        // is returned, as tblprod.
        if (isMulti) {
            it.putExtra("tblprod_multi", mSelProds);
        } else {
            it.putExtra("tblprod", mSelProds[0]);
        }
        // The barcode type is always taken from the first product and the current search text.
        it.putExtra("barcodetype", getBarcodeType(mSelProds[0], mEdtFind.getText().toString()));
        setResult(RESULT_OK, it);
        finish();
    }

    // 검색어가 낱개 바코드면 1, 박스 바코드면 2, 아니면 0
    private int getBarcodeType(TblProd tp, String str) {
        // Search text equal to tp.bcode5 gives 2, equal to tp.bcode gives 1, and empty text or no
        // match gives 0. The first three codes are checked before the last three.
        if (TextUtils.isEmpty(str)) return 0;
        if (str.equals(tp.bcode) || str.equals(tp.bcode2) || str.equals(tp.bcode3)) return 1;
        if (str.equals(tp.bcode4) || str.equals(tp.bcode5) || str.equals(tp.bcode6)) return 2;
        return 0;
    }
}
