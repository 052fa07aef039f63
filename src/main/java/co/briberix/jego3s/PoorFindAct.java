/*
 * Lets the user search defect-name rows in the prod_poor_category table, page through them, edit
 * or add a row, and return the chosen row to the caller. queryList builds a SELECT with a LIMIT
 * window and hands it to QuerySvTask. QuerySvTask's onPostExecute appends the parsed rows to
 * mArrList, which backs the list adapter, and then advances the window. The scroll listener calls
 * queryList again when the list comes to rest at its end. A new search must call iniTotAmt first
 * so the list, offset and end flag start over. Tapping a row sends its code, name and remarks back
 * through setResult, and the context menu edits a row through SaveTask, which re-runs the search
 * after a successful save.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.PoorFindAdt;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.MjHelper;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoorFindAct extends Jego3SAppCompatActivity {
    private Toolbar mTopToolbar;
    private ImageView mBluetoothStatus;
    private InputMethodManager mInputManager;

    private ProgressDialog mProgDiag;
    /**
     * Set when the activity was started with an input_str extra; the first search result then
     * returns to the caller on its own if it holds exactly one row.
     */
    private boolean mFirstIntentQuery;

    private EditText mEdtFind;
    private ListView mLstvMain;
    private TextView mTitle;
    private CheckBox mChkCustNameView;

    private PoorFindAdt mListAdapt;
    private ArrayList<PoorFindAdt.PoorFindItem> mArrList;
    /**
     * mListCurPos is the row index chosen from the context menu. SaveTask reads it to find the row
     * to update, and it stays -1 until a context item is selected.
     */
    private int mPrevPosition, mListCurPos = -1;

    private final int OPTION_MENU_GROUP_ID = 0, ADD_ITEM_ID = 0;

    private String mAgencyID;
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private String mErrorPoint;
    /**
     * isLoading is true while the last list row is visible. searchEndFlag marks that a page came
     * back past the rows already loaded. mOnScrollFlag is false while a query is in flight, so
     * scrolling does not start another one.
     */
    private boolean isLoading = false, searchEndFlag = false, mOnScrollFlag;
    /**
     * Cleared during a fling, which makes mOnClick ignore button clicks.
     */
    private boolean searchEnable = true;
    /**
     * Paging window: each query asks for mItemCount rows starting at offset mLimitStart, and the
     * offset grows by mItemCount after each query result.
     */
    private int mLimitStart = 0, mItemCount = 500;

    private EditText EditTextInput_badname, EditTextInput_badremarks;
    private View mView;

    private String mScannerKind = "";
    private Boolean mUseCustBarcode = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mes_poor_find);

        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Must run before the intent is read, because it assigns mEdtFind and mSharePref, which
        // are used just below.
        initActivityCommon();

        Intent intent = getIntent();

        String str_Value;
        str_Value = intent.getStringExtra("input_str");
        // A passed search string fills the search box, so the first query below filters by it.
        if (!TextUtils.isEmpty(str_Value)) {
            mEdtFind.setText(str_Value);
            mFirstIntentQuery = true;
        } else {
            mFirstIntentQuery = false;
        }
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        if (myapp.isUseNewLayOut) {
            Resources res = getResources();
            Drawable myDrawable = res.getDrawable(R.drawable.img_menu_overflowbutton);

            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
            mTopToolbar.setTitle(" - 불량명 검색");
        }

        // The first search runs at once, using the intent text if one was given and otherwise
        // returning all rows.
        queryList();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the search box starts a fresh search from offset
        // zero.
        mEdtFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtFind) {
            @Override
            public boolean onDrawableClick() {
                iniTotAmt();
                queryList();
                return true;
            }
        });
        mEdtFind.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the Enter key press
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    return true;
                }
                return false;
            }
        });
    }

    private void barcodeStausImageChange() {
        // Acts only when the custom barcode flag and the app's scanner setting are both on. It
        // reconnects the scanner and shows the connected or disabled icon according to the result.
        if (mUseCustBarcode && (myapp.isUseScanner())) {
            boolean stat = myapp.scannerConnect(true, "");
            if (stat)
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_connected);
            else
                mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled);
        }
    }

    /**
     * Resets paging by emptying the shown rows, clearing the end flag and setting the offset back
     * to 0. Without this, the next queryList would append to the current rows instead of loading
     * the first page.
     */
    private void iniTotAmt() {
        mArrList.clear();
        searchEndFlag = false;
        mLimitStart = 0;
    }

    private void initActivityCommon() {
        mOnScrollFlag = true;

        myapp = ((MyApp) PoorFindAct.this.getApplication());

        setTitle(getTitle() + " - 불량명 검색");

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        initViews();
    }

    private void initViews() {
        mEdtFind = (EditText) findViewById(R.id.txt_find);
        mEdtFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action id above zero starts a new search. Returning false lets the
                // default handling go on.
                if (actionId > 0) {
                    iniTotAmt();
                    queryList();
                }
                return false;
            }
        });
        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<PoorFindAdt.PoorFindItem>();
        // mArrList is both the adapter's data and the source that resultAct and the context menu
        // read by list position.
        mListAdapt = new PoorFindAdt(this, R.layout.mes_main_row_poor, mArrList);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        mLstvMain.setOnScrollListener(onScroll);

        mBluetoothStatus = (ImageView) findViewById(R.id.bluetooth_status);
        if (myapp.isUseNewLayOut) {
            mBluetoothStatus.setImageResource(R.drawable.ic_bluetooth_disabled_new);
        }

        if (myapp.isUseNewLayOut) {
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no employee code is set, because saves write that code as creator
        // and updater.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void mOnClick(View v) {

        // Clicks are ignored while searchEnable is false, which the scroll listener sets during a
        // fling.
        if (searchEnable && searchEnable) {
            switch (v.getId()) {
                case R.id.title_right_text:
                    if (mUseCustBarcode && myapp.isUseScanner()) {
                        myapp.scannerConnect(false);
                        barcodeStausImageChange();
                    }
                    break;
                case R.id.btn_find:
                    // The find button starts a fresh search from the first page.
                    iniTotAmt();
                    queryList();
                    break;
            }
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            resultAct(position);
        }
    };

    /**
     * Returns the row at the given list position to the caller with RESULT_OK and closes the
     * activity; position must be a valid index into mArrList.
     */
    private void resultAct(int position) {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("code", mArrList.get(position).code);
        resultIntent.putExtra("name", mArrList.get(position).name);
        resultIntent.putExtra("remarks", mArrList.get(position).remarks);

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);

        AdapterView.AdapterContextMenuInfo adaptMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
        final int position = adaptMenuInfo.position;

        // Only list rows get the single edit item, with id 1, and the menu header shows the row's
        // name.
        if (view == mLstvMain) {
            menu.setHeaderTitle(mArrList.get(position).name);
            menu.add(0, 1, 0, "수정");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adaptMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Kept in a field because SaveTask reads it later, on its background thread, to get the
        // row's code.
        mListCurPos = adaptMenuInfo.position;

        switch (item.getItemId()) {
            case 1:
                mView = LayoutInflater.from(PoorFindAct.this).inflate(R.layout.mes_input_poor_cate_dialog, null);
                EditTextInput_badname = (EditText) mView.findViewById(R.id.etxt_check_badname);
                EditTextInput_badremarks = (EditText) mView.findViewById(R.id.etxt_check_badremarks);

                // The dialog opens filled with the row's current name and remarks.
                EditTextInput_badname.setText(mArrList.get(mListCurPos).name);
                EditTextInput_badremarks.setText(mArrList.get(mListCurPos).remarks);

                new AlertDialog.Builder(PoorFindAct.this)
                        .setView(mView)
                        .setTitle("불량명 추가")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming runs SaveTask with the update job.
                                new SaveTask().execute("update");
                            }
                        })
                        .setNegativeButton("취소", null)
                        .create()
                        .show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void queryList() {
        String vSQL;

        if (mEdtFind.getText().length() > 0) {

            // The input is escaped with WebUtil.addSlashes before it is placed in the SQL text.
            final String M_VAL = WebUtil.addSlashes(mEdtFind.getText().toString());
            // When MjHelper.isJaUm accepts the text, the name filter comes from MjHelper.SqlJaUm.
            // Otherwise spaces are removed from both the name and the input and a substring LIKE
            // match is used, so the input "ab c" matches the name "zz abc".
            if (MjHelper.isJaUm(M_VAL)) {
                vSQL = "SELECT code, name, remarks FROM prod_poor_category AS a WHERE 1=1 AND " + MjHelper.SqlJaUm(M_VAL, "a.name");
            } else {
                vSQL = "SELECT code, name, remarks FROM prod_poor_category AS a WHERE 1=1 AND REPLACE(a.name,' ','') like CONCAT ('%', REPLACE('" + M_VAL + "',' ',''),'%') ";
            }
        } else {
            vSQL = "SELECT code, name, remarks FROM prod_poor_category AS a WHERE 1=1";
        }
        // Example: the first page is LIMIT 0, 500, and after one result the next page is LIMIT
        // 500, 500.
        vSQL += " LIMIT " + mLimitStart + ", " + mItemCount;
        new QuerySvTask().execute("0", vSQL);
    }

    /**
     * Opens the same dialog with empty fields; confirming inserts a new row through SaveTask.
     */
    private void addClick() {
        mView = LayoutInflater.from(PoorFindAct.this).inflate(R.layout.mes_input_poor_cate_dialog, null);
        EditTextInput_badname = (EditText) mView.findViewById(R.id.etxt_check_badname);
        EditTextInput_badremarks = (EditText) mView.findViewById(R.id.etxt_check_badremarks);

        new AlertDialog.Builder(PoorFindAct.this)
                .setView(mView)
                .setTitle("불량명 추가")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute("insert");
                    }
                })
                .setNegativeButton("취소", null)
                .create()
                .show();
    }

    /**
     * Runs the edit or insert SQL off the UI thread and records in mErrorPoint which statement
     * failed. On success it reloads the list from the first page.
     */
    private class SaveTask extends AsyncTask<String, Void, Boolean> {

        String sResult, sSQL1, sSQL2, sSQL3;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (params[0] == "update") {
                // The update is keyed on the code of the row at mListCurPos and records the
                // employee code as the updater. A reply that does not start with [ok] counts as a
                // failure.
                sSQL1 = "update prod_poor_category set data_updated = now(), data_updater = '" + myapp.getEmpCode() + "', name = '" + WebUtil.addSlashes(EditTextInput_badname.getText().toString()) + "', remarks = '" + WebUtil.addSlashes(EditTextInput_badremarks.getText().toString()) + "' where code = " + mArrList.get(mListCurPos).code + "";
                sResult = WebUtil.getSqlExec(sSQL1);
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL1";
                    return false;
                }
            } else if (params[0] == "insert") {
                // The new code is one above the current maximum, so MAX(code) 41 gives 42. An
                // empty result fails at sSQL2.
                sSQL2 = "SELECT MAX(code) FROM prod_poor_category ";
                final String values = WebUtil.getSqlResultString(sSQL2);
                if (TextUtils.isEmpty(values)) {
                    mErrorPoint = "sSQL2";
                    return false;
                }
                int codeVal = Integer.valueOf(values) + 1;
                sSQL3 = "INSERT INTO prod_poor_category (code, name, remarks, data_creator, data_updater, data_created, data_updated) values (" + codeVal + ", '" + WebUtil.addSlashes(EditTextInput_badname.getText().toString()) + "', '" + WebUtil.addSlashes(EditTextInput_badremarks.getText().toString()) + "', '" + myapp.getEmpCode() + "', '" + myapp.getEmpCode() + "', now(), now())";
                sResult = WebUtil.getSqlExec(sSQL3);
                if (!sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL3";
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The progress dialog is dismissed only if it is showing.
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            if (!isSuccess) {
                // A failure shows which statement failed. A success clears the list and re-runs
                // the current search so the saved row appears.
                new AlertDialog.Builder(PoorFindAct.this).setTitle("알림").setMessage(mErrorPoint + "에서 오류발생").setPositiveButton("확인", null).show();
            } else {
                iniTotAmt();
                queryList();
                MJToast.Show(getApplicationContext(), "저장되었습니다.");
            }
        }
    }

    /**
     * Fetches one page of rows as JSON off the UI thread. params[0] is a job id, of which only 0
     * fills the list, and params[1] is the SQL.
     */
    private class QuerySvTask extends AsyncTask<String, Void, JSONArray> {

        private int jobID;

        @Override
        protected void onPreExecute() {
            // Once the end has been reached, no progress dialog is shown and mOnScrollFlag is left
            // as it is, but the query still runs.
            if (!searchEndFlag) {
                mProgDiag.show();
                mOnScrollFlag = false;
            }
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            jobID = Integer.parseInt(params[0]);
            return WebUtil.getJSArraySQL(params[1]);
        }

        @Override
        protected void onPostExecute(final JSONArray jsArr) {
            PoorFindAdt.PoorFindItem item;
            if (jobID == 0) {
                // A null result with nothing loaded means the search found no rows at all.
                if (jsArr == null && mArrList.size() == 0) {
                    new AlertDialog.Builder(PoorFindAct.this)
                            .setTitle("조회 결과 알림")
                            .setMessage("조회 결과가 한건도 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    // An offset larger than the loaded count means the previous page was short, so
                    // this result is treated as the end: its rows are not added and searchEndFlag
                    // is set. Example: the first page returned 120 rows and the offset became 500,
                    // so the next result sees 500 > 120. After a full page of 500, 500 > 500 is
                    // false, and a null next page shows the no-results alert.
                    if (mLimitStart > mArrList.size()) {
                        mInputManager.hideSoftInputFromWindow(mEdtFind.getWindowToken(), 0);
                        MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
                        searchEndFlag = true;
                    } else {
                        if (jsArr == null) {
                            new AlertDialog.Builder(PoorFindAct.this).setTitle("조회 결과 알림").setMessage("조회 결과가 한건도 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        } else {
                            mInputManager.hideSoftInputFromWindow(mEdtFind.getWindowToken(), 0);

                            JSONObject schObj;

                            for (int i = 0; i < jsArr.length(); ++i) {
                                try {
                                    schObj = jsArr.getJSONObject(i);

                                    // Each row needs code as an int, plus name and remarks. A row
                                    // that fails to parse shows a toast and is skipped, while the
                                    // other rows are still added.
                                    item = mListAdapt.new PoorFindItem(schObj.getInt("code"), schObj.getString("name"), schObj.getString("remarks"));
                                    mArrList.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                                }
                            }
                        }
                    }
                }
                mListAdapt.notifyDataSetChanged();
                // Only the first query after a launch with input_str can return on its own. With
                // exactly one row it returns that row at once and skips the paging update below,
                // since resultAct finishes the activity.
                if (mFirstIntentQuery) {
                    mFirstIntentQuery = false;
                    if (mArrList.size() == 1) {
                        resultAct(0);
                        return;
                    }
                }
            }

            // Runs for every result that reaches this point, including empty and end results, so
            // the offset advances by one page each time.
            mLimitStart += mItemCount;
            // Turns scroll-triggered loading back on now that this query is done.
            mOnScrollFlag = true;
            if (mProgDiag != null && mProgDiag.isShowing() && !isFinishing()) {
                mProgDiag.dismiss();
            }
        }

    }

    /**
     * Loads the next page when the list comes to rest with its last row visible.
     */
    AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with first visible row 480, 20 rows visible and 500 in total, 480 + 20 >=
            // 500 gives true. An empty list gives false.
            isLoading = totalItemCount > 0 ? firstVisibleItem + visibleItemCount >= totalItemCount : false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load the next page once scrolling stops at the end of the list
            if (isLoading && scrollState == 0 && mOnScrollFlag) {
                searchEnable = true;
                setRequestData();
            } else if (scrollState == 2) {
                searchEnable = false;
            } else {
                searchEnable = true;
            }
        }

        // Continues from the current offset without calling iniTotAmt, so the new rows are
        // appended to the list.
        private void setRequestData() {
            queryList();
        }

    };
}
