/*
 * Shows how one production order is progressing through its stages, its packing LOTs and its
 * box-packing LOTs. The lookup key is an order number, a packing LOT or a box-packing LOT, typed
 * in or scanned. The search mode is stored in shared preferences and mirrored in mSearchPosition,
 * and it picks which of three AsyncTasks starts: Find, FindPacking or FindBoxPacking. Each task
 * sends one SQL query through WebUtil.getJSArraySQL and then starts the next task: order mode runs
 * Find, FindPacking, FindBoxPacking; packing-LOT mode runs FindPacking, FindBoxPacking, Find;
 * box-LOT mode runs FindBoxPacking, FindPacking, Find. The tasks share mData, mListPackingData and
 * mListBoxPackingData, and each later query is built from ids an earlier task stored, so the chain
 * order has to be kept.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CST.ProdResultBoxPackingData;
import co.briberix.jego3s.CST.ProdResultData;
import co.briberix.jego3s.CST.ProdResultPackingData;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen class; every query and UI update happens on the tasks' onPostExecute (UI thread) or in
 * doInBackground, which only reads shared fields to build SQL text.
 */
public class MESProdResultReportActivity extends Jego3SAppCompatActivity {
    /**
     * Holds the scanner kind ("scaner_kind") and the index of the selected search type
     * ("saleedit_prodtype_index_ProdResultReport").
     */
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private Toolbar toolbar;
    private ProgressDialog mProgDiag;
    /**
     * EditTextOrderNumber carries the search key for every query; EditTextRackSearchType only
     * shows the chosen search-type label and opens the choice dialog when tapped.
     */
    private EditText EditTextOrderNumber, EditTextRackSearchType;
    /**
     * Title bars of the six collapsible sections; each bar and its title text share mOnClick so
     * tapping either toggles the section.
     */
    private RelativeLayout RelativeLayoutOrderTitle, RelativeLayoutDeepingTitle, RelativeLayoutCuttingTitle, RelativeLayoutCheckTitle, RelativeLayoutPackingTitle, RelativeLayoutBoxPackingTitle;
    private TextView TextViewOrderTitle, TextViewDeepingOrderTitle, TextViewCuttingOrderTitle, TextViewCheckOrderTitle, TextViewPackingOrderTitle, TextViewBoxPackingOrderTitle;
    /**
     * Arrow icons paired with the title bars; they show the down drawable while a body is hidden
     * and the up drawable while it is shown.
     */
    private ImageView ImageViewOrderTitle, ImageViewDeepingOrder, ImageViewCuttingOrder, ImageViewCheckOrder, ImageViewPackingOrder, ImageViewBoxPackingOrder;
    private LinearLayout LinearLayoutOrderBody, LinearLayoutDeepingBody, LinearLayoutCuttingBody, LinearLayoutCheckBody, LinearLayoutPackingBody, LinearLayoutBoxPackingBody;
    private TextView TextViewLOTNumber, TextViewStartDate, TextViewFinishDate, TextViewCreateLine, TextViewPcode, TextViewPName, TextViewPNorm, TextViewOrderQnt, TextViewCreateQnt, TextViewWorkState;
    private TextView TextViewDeepingStartDate, TextViewDeepingFinishDate, TextViewDeepingOrderQnt, TextViewDeepingQnt, TextViewDeepingDefectQnt;
    private TextView TextViewCuttingStartDate, TextViewCuttingFinishDate, TextViewCuttingDeepingOrderQnt, TextViewCuttingQnt, TextViewCuttingDefectQnt;
    private TextView TextViewCheckStartDate, TextViewCheckFinishDate, TextViewCheckOrderQnt, TextViewCheckQnt, TextViewCheckDefectQnt;
    /**
     * Order header plus up to three stage slots; Find replaces it with a new instance on every
     * run, and FindPacking in order mode reads its midx.
     */
    private ProdResultData mData;
    /**
     * Packing rows filled by FindPacking; FindBoxPacking reads each pack_boxpackno, and Find in
     * the non-order modes reads each pack_makeno.
     */
    private ArrayList<ProdResultPackingData> mListPackingData = new ArrayList<ProdResultPackingData>();
    /**
     * Box-packing rows filled by FindBoxPacking; FindPacking in box-LOT mode reads each midx to
     * find the packing rows inside those boxes.
     */
    private ArrayList<ProdResultBoxPackingData> mListBoxPackingData = new ArrayList<ProdResultBoxPackingData>();
    /**
     * "XPDA" selects the in-process scanner hookup in onResume; any other value, including the
     * "none" default, uses the broadcast receiver.
     */
    private String mScannerKind = "";
    private InputMethodManager mKeyBoardManager;
    /**
     * Number of stage rows Find stored (0 to 3); it decides how many stage sections Find opens
     * afterwards.
     */
    private int mPosition = 0;

    private ScrollView ScrollViewMain;

    /**
     * 0 = order number, 1 = packing LOT, 2 = box-packing LOT. Tasks read it both to build their
     * query and to choose the next task, so changing it while a chain is running changes the rest
     * of that chain.
     */
    private int mSearchPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mesprodresultreportlayout);

        // InitSetting must run first because InitView reads mSharePref and myapp; UpdateUI runs
        // last because it needs the views InitView bound.
        InitSetting();
        InitView();
        UpdateUI();
    }

    private void InitSetting() {
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        myapp = (MyApp) getApplication();

        // One progress dialog is reused by all three tasks; each task resets its title and message
        // before showing it.
        mProgDiag = ViewUtil.getProgDialog(this);

        // When nothing is stored the kind is "none", which takes the broadcast-receiver path in
        // onResume and onPause.
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Kept so Find can hide the soft keyboard once a result is shown.
        mKeyBoardManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void InitView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        // Title margin is given in raw pixels, not dp.
        toolbar.setTitleMarginStart(50);
        toolbar.setTitle(" - 공정별 진행현황");
        setSupportActionBar(toolbar);

        EditTextOrderNumber = (EditText) findViewById(R.id.EditTextOrderNumber);
        EditTextRackSearchType = (EditText) findViewById(R.id.EditTextRackSearchType);

        RelativeLayoutOrderTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutOrderTitle);
        TextViewOrderTitle = (TextView) findViewById(R.id.TextViewOrderTitle);
        ImageViewOrderTitle = (ImageView) findViewById(R.id.ImageViewOrderTitle);

        LinearLayoutOrderBody = (LinearLayout) findViewById(R.id.LinearLayoutOrderBody);

        TextViewLOTNumber = (TextView) findViewById(R.id.TextViewLOTNumber);
        TextViewStartDate = (TextView) findViewById(R.id.TextViewStartDate);
        TextViewFinishDate = (TextView) findViewById(R.id.TextViewFinishDate);
        TextViewCreateLine = (TextView) findViewById(R.id.TextViewCreateLine);
        TextViewPcode = (TextView) findViewById(R.id.TextViewPcode);
        TextViewPName = (TextView) findViewById(R.id.TextViewPName);
        TextViewPNorm = (TextView) findViewById(R.id.TextViewPNorm);
        TextViewOrderQnt = (TextView) findViewById(R.id.TextViewOrderQnt);
        TextViewCreateQnt = (TextView) findViewById(R.id.TextViewCreateQnt);
        TextViewWorkState = (TextView) findViewById(R.id.TextViewWorkState);

        RelativeLayoutDeepingTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutDeepingTitle);
        TextViewDeepingOrderTitle = (TextView) findViewById(R.id.TextViewDeepingOrderTitle);
        ImageViewDeepingOrder = (ImageView) findViewById(R.id.ImageViewDeepingOrder);

        LinearLayoutDeepingBody = (LinearLayout) findViewById(R.id.LinearLayoutDeepingBody);

        TextViewDeepingStartDate = (TextView) findViewById(R.id.TextViewDeepingStartDate);
        TextViewDeepingFinishDate = (TextView) findViewById(R.id.TextViewDeepingFinishDate);
        TextViewDeepingOrderQnt = (TextView) findViewById(R.id.TextViewDeepingOrderQnt);
        TextViewDeepingQnt = (TextView) findViewById(R.id.TextViewDeepingQnt);
        TextViewDeepingDefectQnt = (TextView) findViewById(R.id.TextViewDeepingDefectQnt);

        RelativeLayoutCuttingTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutCuttingTitle);
        TextViewCuttingOrderTitle = (TextView) findViewById(R.id.TextViewCuttingOrderTitle);
        ImageViewCuttingOrder = (ImageView) findViewById(R.id.ImageViewCuttingOrder);

        LinearLayoutCuttingBody = (LinearLayout) findViewById(R.id.LinearLayoutCuttingBody);

        TextViewCuttingStartDate = (TextView) findViewById(R.id.TextViewCuttingStartDate);
        TextViewCuttingFinishDate = (TextView) findViewById(R.id.TextViewCuttingFinishDate);
        TextViewCuttingDeepingOrderQnt = (TextView) findViewById(R.id.TextViewCuttingDeepingOrderQnt);
        TextViewCuttingQnt = (TextView) findViewById(R.id.TextViewCuttingQnt);
        TextViewCuttingDefectQnt = (TextView) findViewById(R.id.TextViewCuttingDefectQnt);

        RelativeLayoutCheckTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutCheckTitle);
        TextViewCheckOrderTitle = (TextView) findViewById(R.id.TextViewCheckOrderTitle);
        ImageViewCheckOrder = (ImageView) findViewById(R.id.ImageViewCheckOrder);

        LinearLayoutCheckBody = (LinearLayout) findViewById(R.id.LinearLayoutCheckBody);

        TextViewCheckStartDate = (TextView) findViewById(R.id.TextViewCheckStartDate);
        TextViewCheckFinishDate = (TextView) findViewById(R.id.TextViewCheckFinishDate);
        TextViewCheckOrderQnt = (TextView) findViewById(R.id.TextViewCheckOrderQnt);
        TextViewCheckQnt = (TextView) findViewById(R.id.TextViewCheckQnt);
        TextViewCheckDefectQnt = (TextView) findViewById(R.id.TextViewCheckDefectQnt);

        RelativeLayoutPackingTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutPackingTitle);
        TextViewPackingOrderTitle = (TextView) findViewById(R.id.TextViewPackingOrderTitle);
        ImageViewPackingOrder = (ImageView) findViewById(R.id.ImageViewPackingOrder);

        LinearLayoutPackingBody = (LinearLayout) findViewById(R.id.LinearLayoutPackingBody);

        RelativeLayoutBoxPackingTitle = (RelativeLayout) findViewById(R.id.RelativeLayoutBoxPackingTitle);
        TextViewBoxPackingOrderTitle = (TextView) findViewById(R.id.TextViewBoxPackingOrderTitle);
        ImageViewBoxPackingOrder = (ImageView) findViewById(R.id.ImageViewBoxPackingOrder);

        LinearLayoutBoxPackingBody = (LinearLayout) findViewById(R.id.LinearLayoutBoxPackingBody);

        ScrollViewMain = (ScrollView) findViewById(R.id.ScrollViewMain);

        // Each section is registered twice (bar and title text) because the text view would
        // otherwise take the tap without reaching the bar.
        RelativeLayoutOrderTitle.setOnClickListener(mOnClick);
        TextViewOrderTitle.setOnClickListener(mOnClick);
        RelativeLayoutDeepingTitle.setOnClickListener(mOnClick);
        TextViewDeepingOrderTitle.setOnClickListener(mOnClick);
        RelativeLayoutCuttingTitle.setOnClickListener(mOnClick);
        TextViewCuttingOrderTitle.setOnClickListener(mOnClick);
        RelativeLayoutCheckTitle.setOnClickListener(mOnClick);
        TextViewCheckOrderTitle.setOnClickListener(mOnClick);
        RelativeLayoutPackingTitle.setOnClickListener(mOnClick);
        TextViewPackingOrderTitle.setOnClickListener(mOnClick);
        RelativeLayoutBoxPackingTitle.setOnClickListener(mOnClick);
        TextViewBoxPackingOrderTitle.setOnClickListener(mOnClick);

        // The search-type field reacts to clicks with a dialog instead of being edited as text.
        EditTextRackSearchType.setOnClickListener(mOnClick);
        // Keyboard actions on the search field start a search; see mEditorActionListener.
        EditTextOrderNumber.setOnEditorActionListener(mEditorActionListener);

        // Needed so the field can still take focus while a touch listener is attached.
        EditTextOrderNumber.setFocusableInTouchMode(true);
        // The RightDrawableClickListener callback onDrawableClick starts Search and returns true
        // so the touch counts as handled.
        EditTextOrderNumber.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextOrderNumber) {
            @Override
            public boolean onDrawableClick() {
                Search();
                return true;
            }
        });

        // Shows the label at the stored index so the displayed type matches the saved preference
        // when the screen opens.
        ViewUtil.setEditTextStringByIndex(myapp, EditTextRackSearchType, getResources().getStringArray(R.array.CST_ProdReport),
                mSharePref.getInt("saleedit_prodtype_index_ProdResultReport", 0));

        // Maps the stored index to mSearchPosition and the matching input hint; any index other
        // than 0 or 1 is treated as box-LOT mode 2.
        if (mSharePref.getInt("saleedit_prodtype_index_ProdResultReport", 0) == 0) {
            mSearchPosition = 0;
            EditTextOrderNumber.setHint("지시번호를 입력해주세요.");
        } else if (mSharePref.getInt("saleedit_prodtype_index_ProdResultReport", 0) == 1) {
            mSearchPosition = 1;
            EditTextOrderNumber.setHint("포장LOT를 입력해주세요");
        } else {
            mSearchPosition = 2;
            EditTextOrderNumber.setHint("박스포장LOT를 입력해주세요");
        }
    }

    /**
     * Starts the three stage sections collapsed with down arrows; Find opens as many of them as it
     * filled stage rows.
     */
    private void UpdateUI() {
        LinearLayoutDeepingBody.setVisibility(View.GONE);
        ImageViewDeepingOrder.setBackgroundResource(R.drawable.down);

        LinearLayoutCuttingBody.setVisibility(View.GONE);
        ImageViewCuttingOrder.setBackgroundResource(R.drawable.down);

        LinearLayoutCheckBody.setVisibility(View.GONE);
        ImageViewCheckOrder.setBackgroundResource(R.drawable.down);
    }

    /**
     * Shared click handler: the search-type field opens the dialog, and each title bar toggles its
     * body. A body that is VISIBLE becomes GONE with a down arrow, and any other state becomes
     * VISIBLE with an up arrow.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.EditTextRackSearchType:
                    SelectSearchType();
                    break;
                case R.id.RelativeLayoutOrderTitle:
                case R.id.TextViewOrderTitle:
                    if(LinearLayoutOrderBody.getVisibility() == View.VISIBLE){
                        LinearLayoutOrderBody.setVisibility(View.GONE);
                        ImageViewOrderTitle.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutOrderBody.setVisibility(View.VISIBLE);
                        ImageViewOrderTitle.setBackgroundResource(R.drawable.up);
                    }
                    break;
                case R.id.RelativeLayoutDeepingTitle:
                case R.id.TextViewDeepingOrderTitle:
                    if(LinearLayoutDeepingBody.getVisibility() == View.VISIBLE){
                        LinearLayoutDeepingBody.setVisibility(View.GONE);
                        ImageViewDeepingOrder.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutDeepingBody.setVisibility(View.VISIBLE);
                        ImageViewDeepingOrder.setBackgroundResource(R.drawable.up);
                    }
                    break;
                case R.id.RelativeLayoutCuttingTitle:
                case R.id.TextViewCuttingOrderTitle:
                    if(LinearLayoutCuttingBody.getVisibility() == View.VISIBLE){
                        LinearLayoutCuttingBody.setVisibility(View.GONE);
                        ImageViewCuttingOrder.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutCuttingBody.setVisibility(View.VISIBLE);
                        ImageViewCuttingOrder.setBackgroundResource(R.drawable.up);
                    }
                    break;
                case R.id.RelativeLayoutCheckTitle:
                case R.id.TextViewCheckOrderTitle:
                    if(LinearLayoutCheckBody.getVisibility() == View.VISIBLE){
                        LinearLayoutCheckBody.setVisibility(View.GONE);
                        ImageViewCheckOrder.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutCheckBody.setVisibility(View.VISIBLE);
                        ImageViewCheckOrder.setBackgroundResource(R.drawable.up);
                    }
                    break;
                case R.id.RelativeLayoutPackingTitle:
                case R.id.TextViewPackingOrderTitle:
                    if(LinearLayoutPackingBody.getVisibility() == View.VISIBLE){
                        LinearLayoutPackingBody.setVisibility(View.GONE);
                        ImageViewPackingOrder.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutPackingBody.setVisibility(View.VISIBLE);
                        ImageViewPackingOrder.setBackgroundResource(R.drawable.up);
                    }
                    break;
                case R.id.RelativeLayoutBoxPackingTitle:
                case R.id.TextViewBoxPackingOrderTitle:
                    if(LinearLayoutBoxPackingBody.getVisibility() == View.VISIBLE){
                        LinearLayoutBoxPackingBody.setVisibility(View.GONE);
                        ImageViewBoxPackingOrder.setBackgroundResource(R.drawable.down);
                    } else {
                        LinearLayoutBoxPackingBody.setVisibility(View.VISIBLE);
                        ImageViewBoxPackingOrder.setBackgroundResource(R.drawable.up);
                    }
                    break;
            }
        }
    };


    /**
     * Lets the user pick the search mode from the CST_ProdReport labels, saves the choice and
     * updates the hint straight away.
     */
    private void SelectSearchType() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this, R.style.Theme_Holo_Dialog_Alert);
        // The preselected item is the index ViewUtil.getEditTextCodeIndexCST reports for the label
        // currently shown.
        ab.setTitle(R.string.prompt_find_type).setSingleChoiceItems(R.array.CST_ProdReport,
                ViewUtil.getEditTextCodeIndexCST(myapp, EditTextRackSearchType, getResources().getStringArray(R.array.CST_ProdReport)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertDialog AD = (AlertDialog) dialog;
                        ListView LV = AD.getListView();
                        // Reads the chosen label from the adapter at the checked position, because
                        // only the label text is put into the field.
                        Object mSelObj = LV.getAdapter().getItem(LV.getCheckedItemPosition());
                        EditTextRackSearchType.setText(mSelObj.toString());

                        SharedPreferences.Editor editor = mSharePref.edit();
                        String[] CodeArry = getResources().getStringArray(R.array.CST_ProdReport);
                        List<String> TagList = Arrays.asList(CodeArry);
                        // The index is recovered by looking the label up in the same array; if two
                        // labels were equal, indexOf would return the first one.
                        int mIndex = TagList.indexOf(mSelObj.toString());
                        editor.putInt("saleedit_prodtype_index_ProdResultReport", mIndex);
                        // commit writes synchronously, so the next InitView on a fresh screen
                        // reads the new index.
                        editor.commit();

                        dialog.dismiss();

                        // Kept in sync here, but Search and ReadBarCodeData derive the mode again
                        // from the displayed label before starting a chain.
                        mSearchPosition = mIndex;

                        if(mIndex == 0){
                            EditTextOrderNumber.setHint("지시번호를 입력해주세요.");
                        } else if(mIndex == 1){
                            EditTextOrderNumber.setHint("포장LOT를 입력해주세요");
                        } else {
                            EditTextOrderNumber.setHint("박스포장LOT를 입력해주세요");
                        }
                    }
                });

        ab.create().show();
    }

    /**
     * Starts the task chain for the current mode; an empty search field only shows a toast and
     * starts nothing.
     */
    private void Search() {
        if (TextUtils.isEmpty(EditTextOrderNumber.getText().toString())) {
            MJToast.Show(getApplicationContext(), "지시번호를 입력해주세요.");
        } else {
            // Re-derives the mode from the label in EditTextRackSearchType, so the displayed type
            // decides the first task even if mSearchPosition was changed elsewhere.
            mSearchPosition = ViewUtil.getEditTextCodeIndexCST(myapp, EditTextRackSearchType, getResources().getStringArray(R.array.CST_ProdReport));
            if(mSearchPosition == 0){
                new Find().execute();
            } else if(mSearchPosition == 1){
                new FindPacking().execute();
            } else {
                new FindBoxPacking().execute();
            }
        }
    }

    // Escapes a value for use inside a single-quoted SQL literal.
    private static String EscapeSql(String value) {
        // Backslashes and single quotes are doubled, e.g. O'Neil becomes O''Neil and A\B becomes
        // A\\B. The queries use MySQL functions such as DATE_FORMAT and IFNULL, and MySQL treats a
        // backslash inside a literal as an escape, so the backslash is doubled as well as the
        // quote.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Starts a search when the IME sends an action on the order-number field.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only positive action ids count, such as Done, Go or Search; actionId 0
            // (EditorInfo.IME_NULL) is ignored.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.EditTextOrderNumber:
                        Search();
                        break;
                }
            }
            // Returning false lets the default editor handling run after the search starts.
            return false;
        }
    };

    /**
     * Handles a scanned value: the code goes into the search field and starts the same chain
     * Search would, picking the first task from the displayed type. A null or empty code does
     * nothing.
     */
    public void ReadBarCodeData(String getBarCode) {
        if (!TextUtils.isEmpty(getBarCode)) {
            EditTextOrderNumber.setText(getBarCode);

            mSearchPosition = ViewUtil.getEditTextCodeIndexCST(myapp, EditTextRackSearchType, getResources().getStringArray(R.array.CST_ProdReport));
            if(mSearchPosition == 0){
                new Find().execute();
            } else if(mSearchPosition == 1){
                new FindPacking().execute();
            } else {
                new FindBoxPacking().execute();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Scanner hookup happens on each resume, and onPause undoes the broadcast registration.
        if (myapp.isUseScanner()) {
            try {
                // The device name is fetched once and then reused.
                if (TextUtils.isEmpty(myapp.getDeviceName())) myapp.setDeviceName();

                if (mScannerKind.equals("XPDA")) {
                    // The XPDA setup only runs when the device name contains "xpda"
                    // (case-insensitive); otherwise nothing is hooked up on this path.
                    if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                        MyApp.mXPDAScanner.InitObject();
                        // Stores this activity and its name in static fields of
                        // XPDAScannerProcess.
                        XPDAScannerProcess.mMESProdResultReportActivity = this;
                        XPDAScannerProcess.mActivityName = "mMESProdResultReportActivity";
                    }
                } else {
                    // Broadcast path: the receiver is registered on every resume and paired with
                    // unregisterReceiver in onPause.
                    IntentFilter mFilter = new IntentFilter();
                    mFilter.addAction("kr.co.mijinsoft.jego1.scanner");
                    registerReceiver(mScannerReceiver, mFilter);
                }
            } catch (Exception e) { }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same condition as the registration in onResume, since the XPDA path never
        // registers mScannerReceiver.
        if (myapp.isUseScanner() && !mScannerKind.equals("XPDA")) unregisterReceiver(mScannerReceiver);
    }

    /**
     * Reads the int extra "msgwhat" (default 0): state-change messages are ignored, and barcode
     * messages pass a non-null "msgdata" string to ReadBarCodeData.
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("msgwhat", 0)) {
                case MyApp.SCANNER_STATE_CHANGE:
                    break;
                case MyApp.SCANNER_BARCODE_READ:
                    String mGetData = intent.getStringExtra("msgdata");
                    if (mGetData == null) return;
                    ReadBarCodeData(mGetData);
                    break;
            }
        }
    };

    /**
     * Rebuilds the box-packing section from mListBoxPackingData. Each record gets a coloured
     * header bar with its LOT and an arrow, then a collapsed body of seven label/value rows;
     * tapping the header toggles that record's body.
     */
    private void AddBoxPackingLayout() {
        LinearLayoutBoxPackingBody.removeAllViews();

        // getDimension returns pixels and the int casts drop the fraction, e.g. 17dp at a density
        // of 1.5 is 25.5 px and becomes 25.
        float wid = getResources().getDimension(R.dimen.size_110dp);
        float hei = getResources().getDimension(R.dimen.size_40dp);
        float hei_2 = getResources().getDimension(R.dimen.size_30dp);
        float size_17 = getResources().getDimension(R.dimen.size_17dp);
        float size_15 = getResources().getDimension(R.dimen.size_15dp);
        float size_10 = getResources().getDimension(R.dimen.size_10dp);
        float size_5 = getResources().getDimension(R.dimen.size_5dp);

        // With an empty list nothing is added, so the section is left empty after removeAllViews.
        for (int i = 0; i < mListBoxPackingData.size(); i++) {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) hei_2);
            Params.bottomMargin = (int) size_5;
            final RelativeLayout Layout = new RelativeLayout(this);
            // The header id is i + 1, so it is at least 1.
            Layout.setId(i + 1);
            Layout.setLayoutParams(Params);
            Layout.setBackgroundColor(Color.parseColor("#6C91C6"));

            RelativeLayout.LayoutParams Params_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) hei_2);
            TextView TV = new TextView(this);
            TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            TV.setTextColor(Color.parseColor("#FFFFFF"));
            TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            TV.setPadding((int) size_17, 0, 0, 0);
            TV.setText("박스포장LOT : " + mListBoxPackingData.get(i).boxpacklot);
            TV.setTypeface(TV.getTypeface(), Typeface.BOLD);
            TV.setLayoutParams(Params_1);
            Layout.addView(TV);

            RelativeLayout.LayoutParams IP = new RelativeLayout.LayoutParams((int) size_15, (int) size_10);
            // For these verbs the second addRule argument only needs to be non-zero to enable the
            // rule; i + 1 is at least 1.
            IP.addRule(RelativeLayout.CENTER_VERTICAL, Layout.getId());
            IP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Layout.getId());
            IP.rightMargin = (int) size_10;
            final ImageView ImageViewViewRightView = new ImageView(this);
            ImageViewViewRightView.setBackgroundResource(R.drawable.down);
            ImageViewViewRightView.setLayoutParams(IP);
            Layout.addView(ImageViewViewRightView);

            LinearLayoutBoxPackingBody.addView(Layout);

            // FILL_PARENT is the older name for MATCH_PARENT and has the same value.
            LinearLayout.LayoutParams Params_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout ParentLinearLayoutView = new LinearLayout(this);
            ParentLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
            ParentLinearLayoutView.setId(i + 1);
            ParentLinearLayoutView.setLayoutParams(Params_2);
            // Details start hidden and open only when the header is tapped.
            ParentLinearLayoutView.setVisibility(View.GONE);
            LinearLayoutBoxPackingBody.addView(ParentLinearLayoutView);

            // The listener captures this iteration's final body and arrow, so each header toggles
            // only its own record.
            Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ParentLinearLayoutView.getVisibility() == View.VISIBLE){
                        ParentLinearLayoutView.setVisibility(View.GONE);
                        ImageViewViewRightView.setBackgroundResource(R.drawable.down);
                    } else {
                        ParentLinearLayoutView.setVisibility(View.VISIBLE);
                        ImageViewViewRightView.setBackgroundResource(R.drawable.up);
                    }
                }
            });

            // k selects which of the seven fields the row shows; the switch below sets the label
            // and value for each k.
            for (int k = 0; k < 7; k++) {
                LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row is its own RelativeLayout holding just Text_1 and Text_2, so the
                // RIGHT_OF rule on Text_2 resolves against that row's Text_1 even though every row
                // reuses id i + 1.
                RelativeLayout LinearLayout = new RelativeLayout(this);
                LinearLayout.setLayoutParams(LinearLayoutParams);

                RelativeLayout.LayoutParams Params_3 = new RelativeLayout.LayoutParams((int) wid, (int) hei);
                TextView Text_1 = new TextView(this);
                Text_1.setLayoutParams(Params_3);
                Text_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                Text_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                Text_1.setTextColor(Color.parseColor("#323232"));
                // A non-zero id is needed so Text_2 can anchor to it with RIGHT_OF.
                Text_1.setId(i + 1);
                LinearLayout.addView(Text_1);

                RelativeLayout.LayoutParams Params_4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                Params_4.addRule(RelativeLayout.RIGHT_OF, Text_1.getId());
                TextView Text_2 = new TextView(this);
                Text_2.setLayoutParams(Params_4);
                Text_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                Text_2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                Text_2.setTextColor(Color.parseColor("#323232"));
                Text_2.setMinHeight((int) hei);
                Text_2.setPadding((int) size_10, 0, 0, 0);
                LinearLayout.addView(Text_2);

                ParentLinearLayoutView.addView(LinearLayout);

                switch (k) {
                    case 0:
                        Text_1.setText("포장일자 : ");
                        Text_2.setText(mListBoxPackingData.get(i).boxpackdate);
                        break;
                    case 1:
                        Text_1.setText("품목코드 : ");
                        Text_2.setText(mListBoxPackingData.get(i).pcode1);
                        break;
                    case 2:
                        Text_1.setText("품목명 : ");
                        Text_2.setText(mListBoxPackingData.get(i).pname);
                        break;
                    case 3:
                        Text_1.setText("규격 : ");
                        Text_2.setText(mListBoxPackingData.get(i).pnorm);
                        break;
                    case 4:
                        Text_1.setText("낱개총수량 : ");
                        Text_2.setText(myapp.getQntFormat(mListBoxPackingData.get(i).boxpackqty));
                        break;
                    case 5:
                        Text_1.setText("소포장수량 : ");
                        Text_2.setText(myapp.getQntFormat(mListBoxPackingData.get(i).packsumqty));
                        break;
                    case 6:
                        Text_1.setText("창고이동여부 : ");
                        // A state of 0 shows the first label in red; any other value shows the
                        // second label in blue.
                        if(mListBoxPackingData.get(i).boxpackbox_state == 0){
                            Text_2.setText("미처리");
                            Text_2.setTextColor(Color.parseColor("#FF0000"));
                        } else {
                            Text_2.setText("처리");
                            Text_2.setTextColor(Color.parseColor("#0000FF"));
                        }
                        break;
                }
            }
        }
    }


    /**
     * Rebuilds the packing section from mListPackingData in the same layout as
     * AddBoxPackingLayout, with eight label/value rows per record instead of seven.
     */
    private void AddPackingLayout() {
        LinearLayoutPackingBody.removeAllViews();

        float wid = getResources().getDimension(R.dimen.size_110dp);
        float hei = getResources().getDimension(R.dimen.size_40dp);
        float hei_2 = getResources().getDimension(R.dimen.size_30dp);
        float size_17 = getResources().getDimension(R.dimen.size_17dp);
        float size_15 = getResources().getDimension(R.dimen.size_15dp);
        float size_10 = getResources().getDimension(R.dimen.size_10dp);
        float size_5 = getResources().getDimension(R.dimen.size_5dp);

        for (int i = 0; i < mListPackingData.size(); i++) {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) hei_2);
            Params.bottomMargin = (int) size_5;
            final RelativeLayout Layout = new RelativeLayout(this);
            Layout.setId(i + 1);
            Layout.setLayoutParams(Params);
            Layout.setBackgroundColor(Color.parseColor("#6C91C6"));

            RelativeLayout.LayoutParams Params_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) hei_2);
            TextView TV = new TextView(this);
            TV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            TV.setTextColor(Color.parseColor("#FFFFFF"));
            TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            TV.setPadding((int) size_17, 0, 0, 0);
            TV.setText("포장LOT : " + mListPackingData.get(i).pack_packlot);
            TV.setTypeface(TV.getTypeface(), Typeface.BOLD);
            TV.setLayoutParams(Params_1);
            Layout.addView(TV);

            RelativeLayout.LayoutParams IP = new RelativeLayout.LayoutParams((int) size_15, (int) size_10);
            IP.addRule(RelativeLayout.CENTER_VERTICAL, Layout.getId());
            IP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Layout.getId());
            IP.rightMargin = (int) size_10;
            final ImageView ImageViewViewRightView = new ImageView(this);
            ImageViewViewRightView.setBackgroundResource(R.drawable.down);
            ImageViewViewRightView.setLayoutParams(IP);
            Layout.addView(ImageViewViewRightView);

            LinearLayoutPackingBody.addView(Layout);

            LinearLayout.LayoutParams Params_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final LinearLayout ParentLinearLayoutView = new LinearLayout(this);
            ParentLinearLayoutView.setOrientation(LinearLayout.VERTICAL);
            ParentLinearLayoutView.setId(i + 1);
            ParentLinearLayoutView.setLayoutParams(Params_2);
            ParentLinearLayoutView.setVisibility(View.GONE);
            LinearLayoutPackingBody.addView(ParentLinearLayoutView);

            Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ParentLinearLayoutView.getVisibility() == View.VISIBLE){
                        ParentLinearLayoutView.setVisibility(View.GONE);
                        ImageViewViewRightView.setBackgroundResource(R.drawable.down);
                    } else {
                        ParentLinearLayoutView.setVisibility(View.VISIBLE);
                        ImageViewViewRightView.setBackgroundResource(R.drawable.up);
                    }
                }
            });

            // k picks one of the eight fields; cases 5 to 7 show the names FindPacking derived
            // from the numeric codes.
            for (int k = 0; k < 8; k++) {
                LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout LinearLayout = new RelativeLayout(this);
                LinearLayout.setLayoutParams(LinearLayoutParams);

                RelativeLayout.LayoutParams Params_3 = new RelativeLayout.LayoutParams((int) wid, (int) hei);
                TextView Text_1 = new TextView(this);
                Text_1.setLayoutParams(Params_3);
                Text_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                Text_1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                Text_1.setTextColor(Color.parseColor("#323232"));
                Text_1.setId(i + 1);
                LinearLayout.addView(Text_1);

                RelativeLayout.LayoutParams Params_4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                Params_4.addRule(RelativeLayout.RIGHT_OF, Text_1.getId());
                TextView Text_2 = new TextView(this);
                Text_2.setLayoutParams(Params_4);
                Text_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                Text_2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                Text_2.setTextColor(Color.parseColor("#323232"));
                Text_2.setMinHeight((int) hei);
                Text_2.setPadding((int) size_10, 0, 0, 0);
                LinearLayout.addView(Text_2);

                ParentLinearLayoutView.addView(LinearLayout);

                switch (k) {
                    case 0:
                        Text_1.setText("포장일자 : ");
                        Text_2.setText(mListPackingData.get(i).pack_packdate);
                        break;
                    case 1:
                        Text_1.setText("포장사업소 : ");
                        Text_2.setText(mListPackingData.get(i).pack_oname);
                        break;
                    case 2:
                        Text_1.setText("포장창고 : ");
                        Text_2.setText(mListPackingData.get(i).pack_sname);
                        break;
                    case 3:
                        Text_1.setText("규격 : ");
                        Text_2.setText(mListPackingData.get(i).pack_pnorm);
                        break;
                    case 4:
                        Text_1.setText("포장수량 : ");
                        Text_2.setText(myapp.getQntFormat(mListPackingData.get(i).pack_packqty));
                        break;
                    case 5:
                        Text_1.setText("박스포장여부 : ");
                        Text_2.setText(mListPackingData.get(i).pack_packbox_state_name);
                        // Colour follows the numeric state: 1 is blue and any other value is red;
                        // the text itself was set in FindPacking.
                        if(mListPackingData.get(i).pack_packbox_state == 1){
                            Text_2.setTextColor(Color.parseColor("#0000FF"));
                        } else {
                            Text_2.setTextColor(Color.parseColor("#FF0000"));
                        }
                        break;
                    case 6:
                        Text_1.setText("포장방식 : ");
                        Text_2.setText(mListPackingData.get(i).pack_packmode_name);
                        Text_2.setTextColor(Color.parseColor("#0000FF"));
                        break;
                    case 7:
                        Text_1.setText("포장구분 : ");
                        Text_2.setText(mListPackingData.get(i).pack_packtype_name);
                        Text_2.setTextColor(Color.parseColor("#0000FF"));
                        break;
                }
            }
        }
    }


    /**
     * Loads the order header and up to three stage results and fills the fixed order and stage
     * views. In order mode it then starts FindPacking; in the other modes it is the last task of
     * the chain.
     */
    private class Find extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.setTitle("조회중");
            mProgDiag.setMessage("공정별 진행현황을 조회중입니다.");
            mProgDiag.show();

            // Runs on the UI thread before the query, so an earlier result never leaks into this
            // run's slots.
            mPosition = 0;
            mData = new ProdResultData();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // Each result row is one prod_result line of an order. order_lot is order_no + "_L" +
            // orderseq, the plan start and end are built as text, and casting the hour and minute
            // to integers drops leading zeros, e.g. a stored 09 shows as 9. orderdate formats the
            // first eight characters of order_dt.
            String query = "SELECT a.midx, a.order_no, a.orderseq AS main_orderseq, p.code1 AS pcode1, p.name AS pname, p.norm AS pnorm, a.order_qty, a.order_state, DATE_FORMAT(SUBSTR(a.order_dt, 1, 8), '%Y-%m-%d') AS orderdate, CONCAT(b.plandate, ' ', CAST(b.plan_hour AS signed INTEGER), '시 ', CAST(b.plan_minute AS signed INTEGER), '분') AS plan_hour_s," +
                    " CONCAT(b.plandate_end, ' ', CAST(b.plan_hour_end AS signed INTEGER), '시 ', CAST(b.plan_minute_end AS signed INTEGER), '분') AS plan_hour_e, e.equip_name, r.orderseq, r.order_qty AS order_qty_result, r.prod_qty, r.bad_qty, r.los_weight, r.start_dtm, r.end_dtm," +
                    " r.work_state, a.orderseq AS orderseq_o, CONCAT(a.order_no, '_L', a.orderseq) AS order_lot, 1 AS coloryn, b.color_name, a.nightyn FROM prod_order AS a";

            // All joins are INNER, so an order is returned only if it has a plan, a product with a
            // category, equipment and at least one prod_result row.
            query += " INNER JOIN prodplan_mmdd AS b ON a.plan_midx = b.midx";
            query += " INNER JOIN product_m AS p ON a.code = p.code";
            query += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            query += " INNER JOIN equip AS e ON a.equip_code = e.equip_code";
            query += " INNER JOIN prod_result AS r ON a.midx = r.order_midx";

            String mSearchStr = "";

            // Order mode matches the typed text against the built lot, e.g. order_no P100 with
            // orderseq 3 matches the input P100_L3.
            if(mSearchPosition == 0) {
                query += " WHERE";
                mSearchStr = " CONCAT(a.order_no, '_L', a.orderseq)";
                query = query + mSearchStr + " = '" + EscapeSql(EditTextOrderNumber.getText().toString()) + "'";
            } else {
                // Packing and box modes reach the order through the make ids that FindPacking
                // stored earlier in the chain, joined as an IN list, e.g. makeno 12 and 15 give
                // (12, 15).
                String mMakeNoStr = "(";

                for(int i = 0; i < mListPackingData.size(); i++){
                    mMakeNoStr = mMakeNoStr + mListPackingData.get(i).pack_makeno;

                    if(i < mListPackingData.size() - 1){
                        mMakeNoStr = mMakeNoStr + ", ";
                    }
                }
                mMakeNoStr = mMakeNoStr + ")";

                // makelist_m links each make id (mm.midx) to its order (makeord_midx), which
                // restricts orders to those the packing rows came from.
                query += " INNER JOIN makelist_m AS mm ON a.midx = mm.makeord_midx";
                query += " WHERE";
                mSearchStr = "mm.midx";
                query = query + " " + mSearchStr + " in " + mMakeNoStr;
            }

            // This ordering makes an order's prod_result rows arrive by r.orderseq, and
            // onPostExecute assigns the rows to stage slots 1, 2 and 3 by position.
            query += " ORDER BY a.order_no, a.orderseq, r.orderseq";

            // Runs off the UI thread; a null result is reported as no data in onPostExecute.
            return WebUtil.getJSArraySQL(query);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so a failure while parsing never leaves the dialog
            // showing.
            if (mProgDiag != null) mProgDiag.dismiss();

            try {
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jData = result.getJSONObject(i);

                        // Header fields are taken while mData.midx is still -1. The first row sets
                        // midx from the data, so with a normal id each later row takes the else
                        // branch.
                        if (mData.midx == -1) {
                            mData.midx = jData.getInt("midx");
                            mData.order_no = jData.getString("order_no");
                            mData.order_lot = jData.getString("order_lot");
                            mData.pcode1 = jData.getString("pcode1");
                            mData.pname = jData.getString("pname");
                            mData.pnorm = jData.getString("pnorm");
                            mData.order_qty = jData.getDouble("order_qty");
                            mData.order_state = jData.getInt("order_state");
                            mData.orderdate = jData.getString("orderdate");
                            mData.plan_hour_s = jData.getString("plan_hour_s");
                            mData.plan_hour_e = jData.getString("plan_hour_e");
                            mData.equip_name = jData.getString("equip_name");
                            mData.coloryn = jData.getInt("coloryn");
                            mData.colorname = jData.getString("color_name");

                            // The first row also fills stage slot 1, and mPosition records that
                            // one stage was read.
                            if(i == 0){
                                mPosition = 1;
                                if (!jData.getString("start_dtm").equals("null"))
                                    mData.start_dtm_1 = jData.getString("start_dtm");

                                if (!jData.getString("end_dtm").equals("null"))
                                    mData.end_dtm_1 = jData.getString("end_dtm");

                                mData.order_qty_1 = jData.getDouble("order_qty_result");
                                mData.prod_qty_1 = jData.getDouble("prod_qty");
                                mData.bad_qty_1 = jData.getDouble("bad_qty");
                                mData.work_state_1 = jData.getInt("work_state");
                            }
                        } else {
                            // The row index chooses the stage slot: index 0, 1 or 2 fills slot 1,
                            // 2 or 3. Rows past index 2 are read but not stored, and rows are
                            // placed by position whichever order they belong to.
                            if(i == 0){
                                mPosition = 1;
                                if (!jData.getString("start_dtm").equals("null"))
                                    mData.start_dtm_1 = jData.getString("start_dtm");

                                if (!jData.getString("end_dtm").equals("null"))
                                    mData.end_dtm_1 = jData.getString("end_dtm");

                                mData.order_qty_1 = jData.getDouble("order_qty_result");
                                mData.prod_qty_1 = jData.getDouble("prod_qty");
                                mData.bad_qty_1 = jData.getDouble("bad_qty");
                                mData.work_state_1 = jData.getInt("work_state");
                            } else if(i == 1){
                                mPosition = 2;
                                if (!jData.getString("start_dtm").equals("null"))
                                    mData.start_dtm_2 = jData.getString("start_dtm");

                                if (!jData.getString("end_dtm").equals("null"))
                                    mData.end_dtm_2 = jData.getString("end_dtm");

                                mData.order_qty_2 = jData.getDouble("order_qty_result");
                                mData.prod_qty_2 = jData.getDouble("prod_qty");
                                mData.bad_qty_2 = jData.getDouble("bad_qty");
                                mData.work_state_2 = jData.getInt("work_state");
                            } else if(i == 2){
                                mPosition = 3;
                                if (!jData.getString("start_dtm").equals("null"))
                                    mData.start_dtm_3 = jData.getString("start_dtm");

                                if (!jData.getString("end_dtm").equals("null"))
                                    mData.end_dtm_3 = jData.getString("end_dtm");

                                mData.order_qty_3 = jData.getDouble("order_qty_result");
                                mData.prod_qty_3 = jData.getDouble("prod_qty");
                                mData.bad_qty_3 = jData.getDouble("bad_qty");
                                mData.work_state_3 = jData.getInt("work_state");
                                // The created quantity shown in the header is the third stage's
                                // prod_qty; with fewer than three rows mkqty keeps whatever the
                                // new ProdResultData held.
                                mData.mkqty = jData.getDouble("prod_qty");
                            }
                        }
                    }

                    TextViewLOTNumber.setText(mData.order_lot);
                    TextViewStartDate.setText(mData.plan_hour_s);
                    TextViewFinishDate.setText(mData.plan_hour_e);
                    TextViewCreateLine.setText(mData.equip_name);
                    TextViewPcode.setText(mData.pcode1);
                    TextViewPName.setText(mData.pname);
                    TextViewPNorm.setText(mData.pnorm);
                    TextViewOrderQnt.setText(myapp.getQntFormat(mData.order_qty));
                    TextViewCreateQnt.setText(myapp.getQntFormat(mData.mkqty));

                    // States 0, 1 and 2 get their own label and colour (red, blue, green); any
                    // other value leaves the text and colour from the previous search.
                    if(mData.order_state == 0){
                        TextViewWorkState.setTextColor(Color.parseColor("#FF0000"));
                        TextViewWorkState.setText("작업준비");
                    } else if(mData.order_state == 1){
                        TextViewWorkState.setTextColor(Color.parseColor("#0000FF"));
                        TextViewWorkState.setText("작업시작");
                    } else if(mData.order_state == 2){
                        TextViewWorkState.setTextColor(Color.parseColor("#00FF00"));
                        TextViewWorkState.setText("작업종료");
                    }

                    TextViewDeepingStartDate.setText(mData.start_dtm_1);
                    TextViewDeepingFinishDate.setText(mData.end_dtm_1);
                    TextViewDeepingOrderQnt.setText(myapp.getQntFormat(mData.order_qty_1));
                    TextViewDeepingQnt.setText(myapp.getQntFormat(mData.prod_qty_1));
                    TextViewDeepingDefectQnt.setText(myapp.getQntFormat(mData.bad_qty_1));

                    TextViewCuttingStartDate.setText(mData.start_dtm_2);
                    TextViewCuttingFinishDate.setText(mData.end_dtm_2);
                    TextViewCuttingDeepingOrderQnt.setText(myapp.getQntFormat(mData.order_qty_2));
                    TextViewCuttingQnt.setText(myapp.getQntFormat(mData.prod_qty_2));
                    TextViewCuttingDefectQnt.setText(myapp.getQntFormat(mData.bad_qty_2));

                    TextViewCheckStartDate.setText(mData.start_dtm_3);
                    TextViewCheckFinishDate.setText(mData.end_dtm_3);
                    TextViewCheckOrderQnt.setText(myapp.getQntFormat(mData.order_qty_3));
                    TextViewCheckQnt.setText(myapp.getQntFormat(mData.prod_qty_3));
                    TextViewCheckDefectQnt.setText(myapp.getQntFormat(mData.bad_qty_3));

                    // The order section is always opened after a result, whatever its previous
                    // state.
                    LinearLayoutOrderBody.setVisibility(View.VISIBLE);
                    ImageViewOrderTitle.setBackgroundResource(R.drawable.up);

                    // Stage sections open cumulatively, e.g. two stage rows (mPosition 2) open the
                    // first two sections and leave the third as it was.
                    if(mPosition == 1){
                        LinearLayoutDeepingBody.setVisibility(View.VISIBLE);
                        ImageViewDeepingOrder.setBackgroundResource(R.drawable.up);
                    } else if(mPosition == 2){
                        LinearLayoutDeepingBody.setVisibility(View.VISIBLE);
                        ImageViewDeepingOrder.setBackgroundResource(R.drawable.up);

                        LinearLayoutCuttingBody.setVisibility(View.VISIBLE);
                        ImageViewCuttingOrder.setBackgroundResource(R.drawable.up);
                    } else if(mPosition == 3){
                        LinearLayoutDeepingBody.setVisibility(View.VISIBLE);
                        ImageViewDeepingOrder.setBackgroundResource(R.drawable.up);

                        LinearLayoutCuttingBody.setVisibility(View.VISIBLE);
                        ImageViewCuttingOrder.setBackgroundResource(R.drawable.up);

                        LinearLayoutCheckBody.setVisibility(View.VISIBLE);
                        ImageViewCheckOrder.setBackgroundResource(R.drawable.up);
                    }

                    ScrollViewMain.scrollTo(0, 0);

                    mKeyBoardManager.hideSoftInputFromWindow(EditTextOrderNumber.getWindowToken(), 0);

                    // Only order mode continues to FindPacking, which needs the mData.midx just
                    // stored; in the other modes the chain ends here.
                    if(mSearchPosition == 0) {
                        new FindPacking().execute();
                    }
                } else {
                    // Only a null result gets this toast; an empty array skips the loop and fills
                    // the views from the fresh mData.
                    MJToast.Show(getApplicationContext(), "검색된 내용이 없습니다.");
                }
            } catch (Exception e) { }
        }
    }


    /**
     * Loads packing rows for the current mode, draws them, and starts the next task:
     * FindBoxPacking in order and packing-LOT modes, Find in box-LOT mode.
     */
    private class FindPacking extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.setTitle("조회중");
            mProgDiag.setMessage("포장내역을 조회중입니다.");
            mProgDiag.show();

            // The list is cleared before the query; this task's own query never reads it, while
            // FindBoxPacking and Find read the refilled list later.
            mListPackingData.clear();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // IFNULL turns a missing box link into -1, and FindBoxPacking skips packing rows with
            // that value.
            String query = "SELECT a.midx, a.packlot, a.packdate, a.ocode, o.comp_name AS oname, a.scode, s.name AS sname, a.pcode, p.code1 AS pcode1, p.name AS pname, p.norm AS pnorm, CONCAT('[', p.code1, '] ', p.name, ' ', p.norm) AS pname_total, a.packqty," +
                    " a.makeno, a.packbox_state, a.packmode, a.packemp, a.nightyn, a.packtype, p.cst_pack_qty, p.cst_pack_box_qty, IFNULL(a.boxpackno, -1) as boxpackno FROM makepacklist AS a";

            query += " INNER JOIN offices AS o ON a.ocode = o.code";
            query += " INNER JOIN product_m AS p ON a.pcode = p.code";
            query += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            query += " INNER JOIN storehouses AS s ON a.scode = s.code";
            // makelist_m is joined so order mode can filter on the owning order through
            // mm.makeord_midx.
            query += " INNER JOIN makelist_m AS mm ON a.makeno = mm.midx";

            query += " WHERE";
            if(mSearchPosition == 0) {
                // Needs mData.midx from the Find that ran just before, which is why order mode
                // runs Find first.
                query = query + " mm.makeord_midx = " + mData.midx;
            } else if(mSearchPosition == 1) {
                // Packing-LOT mode matches the typed text exactly against packlot.
                query = query + " a.packlot = '" + EscapeSql(EditTextOrderNumber.getText().toString()) + "'";
            } else if(mSearchPosition == 2){
                // Box-LOT mode takes the packing rows inside the boxes FindBoxPacking found, e.g.
                // box ids 4 and 9 give a.boxpackno in (4, 9).
                String BoxIdx = " a.boxpackno in (";
                for(int i = 0; i < mListBoxPackingData.size(); i++){
                    BoxIdx = BoxIdx + mListBoxPackingData.get(i).midx;

                    if(i < mListBoxPackingData.size() - 1){
                        BoxIdx = BoxIdx + ", ";
                    }
                }
                BoxIdx = BoxIdx + ")";
                query = query + BoxIdx;
            }

            return WebUtil.getJSArraySQL(query);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (mProgDiag != null) mProgDiag.dismiss();

            try {
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jData = result.getJSONObject(i);

                        ProdResultPackingData mItem = new ProdResultPackingData();
                        mItem.pack_midx = jData.getInt("midx");
                        mItem.pack_packlot = jData.getString("packlot");
                        mItem.pack_packdate = jData.getString("packdate");
                        mItem.pack_ocode = jData.getInt("ocode");
                        mItem.pack_oname = jData.getString("oname");
                        mItem.pack_scode = jData.getInt("scode");
                        mItem.pack_sname = jData.getString("sname");
                        mItem.pack_pcode = jData.getInt("pcode");
                        mItem.pack_pcode1 = jData.getString("pcode1");
                        mItem.pack_pname = jData.getString("pname");
                        mItem.pack_pnorm = jData.getString("pnorm");
                        mItem.pack_pname_total = jData.getString("pname_total");
                        mItem.pack_packqty = jData.getDouble("packqty");
                        mItem.pack_makeno = jData.getInt("makeno");
                        mItem.pack_packbox_state = jData.getInt("packbox_state");

                        // Numeric codes are turned into display labels here so AddPackingLayout
                        // can show them as they are: packbox_state 1, packmode 0 and packtype 0
                        // each get the first label, and any other value gets the second.
                        if(mItem.pack_packbox_state == 1){
                            mItem.pack_packbox_state_name = "완료";
                        } else {
                            mItem.pack_packbox_state_name = "준비";
                        }

                        mItem.pack_packmode = jData.getInt("packmode");

                        if(mItem.pack_packmode == 0){
                            mItem.pack_packmode_name = "일반";
                        } else {
                            mItem.pack_packmode_name = "통합";
                        }

                        mItem.pack_packtype = jData.getInt("packtype");

                        if(mItem.pack_packtype == 0){
                            mItem.pack_packtype_name = "자동";
                        } else {
                            mItem.pack_packtype_name = "수동";
                        }

                        mItem.pack_packemp = jData.getInt("packemp");
                        mItem.pack_nightyn = jData.getInt("nightyn");
                        mItem.pack_cst_pack_qty = jData.getDouble("cst_pack_qty");
                        // Read so FindBoxPacking can collect the box ids; -1 means the row has no
                        // box.
                        mItem.pack_boxpackno = jData.getInt("boxpackno");
                        mListPackingData.add(mItem);
                    }

                    // Drawn before the next task starts, so the packing section updates even if a
                    // later query fails.
                    AddPackingLayout();

                    if(mSearchPosition == 0) {
                        new FindBoxPacking().execute();
                    } else if(mSearchPosition == 1) {
                        new FindBoxPacking().execute();
                    } else {
                        new Find().execute();
                    }
                } else {
                    // A null result stops the chain here, so no further task runs.
                    MJToast.Show(getApplicationContext(), "조회된 데이터가 없습니다.");
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Loads box-packing rows, redraws the box section, and starts the next task: Find in
     * packing-LOT mode, FindPacking in box-LOT mode, and nothing in order mode.
     */
    private class FindBoxPacking extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            // Unlike FindPacking, the list is not cleared here but in onPostExecute, so the old
            // box rows stay shown while the query runs.
            super.onPreExecute();
            mProgDiag.setTitle("조회중");
            mProgDiag.setMessage("박스포장 내역을 조회중입니다.");
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            String query = "SELECT a.midx, a.boxpacklot, a.boxpackdate, a.pcode, p.code1 AS pcode1, p.name AS pname, p.norm AS pnorm, a.boxpackqty, a.boxpackbox_state," +
                    " a.boxpackplace, a.boxpackemp, a.nightyn, p.cst_pack_qty, p.cst_pack_box_qty, a.packsumqty FROM makeboxpacklist AS a";

            query += " INNER JOIN product_m AS p ON a.pcode = p.code";
            query += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";

            query += " WHERE";
            // In order and packing-LOT modes the boxes come from the packing rows already loaded;
            // only box-LOT mode searches by the typed text.
            if(mSearchPosition != 2) {
                query = query + " a.midx in ";
                String SearchStr = "(";
                if(mSearchPosition != 2) {
                    for (int i = 0; i < mListPackingData.size(); i++) {
                        // Packing rows with no box (-1) are skipped, and a separator is added only
                        // once the list holds an id, e.g. box numbers 7, -1 and 9 give (7, 9). A
                        // box shared by several packing rows repeats in the list, and IN still
                        // matches that box row once.
                        if (mListPackingData.get(i).pack_boxpackno != -1) {
                            if (!SearchStr.equals("(")) {
                                SearchStr = SearchStr + ", ";
                            }
                            SearchStr = SearchStr + Integer.toString(mListPackingData.get(i).pack_boxpackno);
                        }
                    }
                    SearchStr = SearchStr + ")";
                }
                query = query + SearchStr;
            } else {
                // Box-LOT mode matches the typed text exactly against boxpacklot.
                query = query + " a.boxpacklot = '" + EscapeSql(EditTextOrderNumber.getText().toString()) + "'";
            }

            return WebUtil.getJSArraySQL(query);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (mProgDiag != null) mProgDiag.dismiss();

            try {
                // Cleared even when the result is null, so a failed or empty search leaves no old
                // boxes behind.
                mListBoxPackingData.clear();
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jData = result.getJSONObject(i);

                        ProdResultBoxPackingData mItem = new ProdResultBoxPackingData();
                        mItem.midx = jData.getInt("midx");
                        mItem.boxpacklot = jData.getString("boxpacklot");
                        mItem.boxpackdate = jData.getString("boxpackdate");
                        mItem.pcode = jData.getInt("pcode");
                        mItem.pcode1 = jData.getString("pcode1");
                        mItem.pname = jData.getString("pname");
                        mItem.pnorm = jData.getString("pnorm");
                        mItem.boxpackqty = jData.getDouble("boxpackqty");
                        mItem.boxpackbox_state = jData.getInt("boxpackbox_state");
                        mItem.boxpackplace = jData.getInt("boxpackplace");
                        mItem.boxpackemp = jData.getInt("boxpackemp");
                        mItem.nightyn = jData.getInt("nightyn");
                        mItem.cst_pack_qty = jData.getDouble("cst_pack_qty");
                        mItem.cst_pack_box_qty = jData.getDouble("cst_pack_box_qty");
                        mItem.packsumqty = jData.getDouble("packsumqty");

                        mListBoxPackingData.add(mItem);
                    }
                }

                // Always redrawn, so an empty result empties the box section; this task shows no
                // "not found" toast.
                AddBoxPackingLayout();

                if(mSearchPosition == 0) {
                    // an order-number search has already loaded the order and packing data
                } else if(mSearchPosition == 1) {
                    // Packing-LOT chain ends with Find, which reaches the order through the makeno
                    // values of the packing rows.
                    new Find().execute();
                } else if(mSearchPosition == 2) {
                    // Box-LOT chain goes on to FindPacking, which reads the box ids just stored
                    // and then starts Find.
                    new FindPacking().execute();
                }
            } catch (Exception e) { }
        }
    }

}
