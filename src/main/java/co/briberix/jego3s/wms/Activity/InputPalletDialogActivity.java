/*
 * A dialog-style screen that lists every pallet type with the quantity recorded for one customer,
 * office code and date, and saves edited quantities to a pallet-in or pallet-out table chosen by
 * the incoming bizMode extra. onCreate reads the intent extras and binds the views, then UpdateUI
 * picks the table and titles before the first GetPalletData load; the load must come after
 * UpdateUI because its query is built from MST_TABLE_NAME. GetPalletData joins the pallet master
 * against that table and refills mListPallet, the list the adapter displays. Quantity edits arrive
 * through UpdateQty, which starts Save_Pallet to insert a row or update the newest matching one.
 * Changing the date or picking a customer through CustFindAct reloads the list.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.wms.Adapter.InputPalletDialogAdapter;
import co.briberix.jego3s.wms.Data.Pallet_New;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputPalletDialogActivity extends Jego3SAppCompatActivity {

    private Button ButtonClose, ButtonDate;
    private TextView TextViewTitle, TextViewDateTitle;
    private RelativeLayout RelativeLayoutClose;
    private EditText EditTextCustomers;
    private ListView ListViewMain;

    private MyApp myapp;
    private SharedPreferences mSharePref;
    private TblCust mTblCust;

    private InputPalletDialogAdapter mAdapter;

    /**
     * Defaults to -1 when the intent has no bizMode extra, which makes onCreate close the screen;
     * any value other than 0 or 1 leaves MST_TABLE_NAME empty.
     */
    private int mBizMode = 0;//-1:오류, 0:입고, 1:출고
    /**
     * Set once in UpdateUI and concatenated into every query that GetPalletData and Save_Pallet
     * build.
     */
    private String MST_TABLE_NAME = "";
    private int mOcode = 0;

    /**
     * Request code that onActivityResult matches to recognise the CustFindAct result.
     */
    private final int ACT_FIND_CUST = 0;

    /**
     * The adapter holds this same instance, so GetPalletData clears and refills it in place and
     * Save_Pallet updates its entries from the background thread.
     */
    private ArrayList<Pallet_New> mListPallet = new ArrayList<Pallet_New>();

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.RelativeLayoutClose:
                case R.id.ButtonClose:
                    finish();
                    break;
                case R.id.ButtonDate:
                    callDatePicker();
                    break;
            }
        }
    };

    /**
     * Any editor action, such as pressing enter, opens the customer search; returning false lets
     * the default handling run as well.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            startActOnFindCust(false);

            return false;
        }
    };

    /**
     * DatePicker months are zero-based, so picking the third month gives month 2, which is written
     * as 03; the list is then reloaded for the new date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String str_date = String.format("%04d-%02d-%02d", year, month+1, dayOfMonth);
            ButtonDate.setText(str_date);
            new GetPalletData().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inputpalletdialoglayout);

        InitSetting();
        InitView();
        UpdateUI();

        // Checked after UpdateUI so the views exist; a missing mode shows a toast and closes the
        // screen before any query runs.
        if(mBizMode == -1) {
            MJToast.Show(this.getApplicationContext(), "매입/매출 타입이 잘 못 되었습니다.\n재시도 부탁드립니다.");
            finish();
            return;
        }

        new GetPalletData().execute();
    }

    private void InitSetting() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        // A missing mTblCust extra leaves it null, which makes the queries filter on rows with no
        // customer code.
        mTblCust = intent.getExtras().getParcelable("mTblCust");
        mBizMode = intent.getIntExtra("bizMode", -1);
        mOcode = intent.getIntExtra("ocode", myapp.getOfcCode());
    }

    private void InitView() {
        this.EditTextCustomers = (EditText)findViewById(R.id.EditTextCustomers);
        this.ButtonDate = (Button)findViewById(R.id.ButtonDate);
        this.ListViewMain = (ListView)findViewById(R.id.ListViewMain);

        // The watcher clears the selected customer as soon as the text is edited by hand.
        EditTextCustomers.addTextChangedListener(txtCNameWatcher);
        EditTextCustomers.setOnEditorActionListener(mEditorActionListener);
        // Tapping the field's right-hand icon opens the same customer search as the editor action.
        EditTextCustomers.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextCustomers) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        this.TextViewTitle = (TextView)findViewById(R.id.TextViewTitle);
        this.TextViewDateTitle = (TextView)findViewById(R.id.TextViewDateTitle);
        this.RelativeLayoutClose = (RelativeLayout)findViewById(R.id.RelativeLayoutClose);
        this.ButtonClose = (Button)findViewById(R.id.ButtonClose);
        RelativeLayoutClose.setOnClickListener(mOnClick);
        ButtonClose.setOnClickListener(mOnClick);
        ButtonDate.setOnClickListener(mOnClick);

        // Passing mListPallet by reference is what lets notifyDataSetChanged show the rows
        // reloaded in GetPalletData.
        mAdapter = new InputPalletDialogAdapter(this, mListPallet, myapp);
        ListViewMain.setAdapter(mAdapter);
    }

    private void UpdateUI() {
        // callDatePicker and every query read this text by fixed positions, so it must begin with
        // a yyyy-MM-dd date.
        ButtonDate.setText(DateTimeUtil.getNowDateTimeShort());

        if(mBizMode == 0) {
            MST_TABLE_NAME = "wms_pallet_in";

            TextViewDateTitle.setText("입고일자: ");
            TextViewTitle.setText("파렛트 입고등록");
        }
        else if(mBizMode == 1) {
            MST_TABLE_NAME = "wms_pallet_out";

            TextViewDateTitle.setText("출고일자: ");
            TextViewTitle.setText("파렛트 출고등록");
        }
    }

    /**
     * Reads the current button text by fixed offsets (year 0..4, month 5..7, day 8..10) and
     * subtracts 1 from the month to match the picker; non-numeric text throws
     * NumberFormatException.
     */
    private void callDatePicker() {
        String tmp_year = ButtonDate.getText().toString();
        int year = Integer.parseInt(tmp_year.substring(0, 4));
        int month = Integer.parseInt(tmp_year.substring(5, 7)) - 1;
        int day = Integer.parseInt(tmp_year.substring(8, 10));

        DatePickerDialog mDate = new DatePickerDialog(this, mDateSetListener, year, month, day);
        mDate.show();
    }

    /**
     * The field's tag holds the selected customer code; a null tag means the text is only a search
     * term.
     */
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {// 텍스트가 바뀌기 전부터 계속 호출된다.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {// 텍스트가 바뀔때마다 호출된다.
            // Free typing with no customer selected returns here, so the tag stays null.
            if(EditTextCustomers.getTag() == null) return;

            // After a selection, the first edit drops both the tag and mTblCust, so later saves
            // and loads use rows with no customer until a new one is picked.
            EditTextCustomers.setTag(null);
            mTblCust = null;
        }

        @Override
        public void afterTextChanged(Editable s) {// 텍스트의 UI가 바뀐 후에 호출된다. OnEditTextChange와 비슷
        }
    };

    /**
     * The typed text is sent as a search term only when no customer is selected, so a chosen name
     * is never searched again.
     */
    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(InputPalletDialogActivity.this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("use_barcode", useBarcode);

        if(EditTextCustomers.getTag() == null) {
            intent.putExtra("input_str", EditTextCustomers.getText().toString());
        }

        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACT_FIND_CUST && resultCode == RESULT_OK) {
            // The tag is cleared before setText so the watcher returns early and does not discard
            // the customer just received, then set to the code once the text is in place.
            mTblCust = data.getExtras().getParcelable("tblcust");

            EditTextCustomers.setTag(null);
            // The save_check_cust_name preference chooses between showing the full company name
            // and the alias.
            if(mSharePref.getBoolean("save_check_cust_name", false)) {
                EditTextCustomers.setText(mTblCust.compname);
            }
            else {
                EditTextCustomers.setText(mTblCust.compalias);
            }
            EditTextCustomers.setTag(mTblCust.code);

            // Reload so the quantities shown belong to the newly chosen customer.
            new GetPalletData().execute();
        }
    }

    /**********************************************************************************************
     *  파렛트 수량
     **********************************************************************************************/
    public void UpdateQty(int position, String pallet_qty) {
        // A pallet_code of -1 comes from the load query's IFNULL and means no row exists yet for
        // this customer and date, so the save inserts; otherwise it updates.
        boolean exist_pallet = true;
        if(mListPallet.get(position).pallet_code == -1) exist_pallet = false;

        // The local entry is changed before the save runs, so it keeps the edited value even if
        // the save fails.
        mListPallet.get(position).pallet_qty = Double.parseDouble(pallet_qty);
        // AsyncTask takes String parameters, so the row index and flag travel as text and are
        // parsed back in doInBackground.
        new Save_Pallet().execute(Integer.toString(position), pallet_qty, Boolean.toString(exist_pallet));
    }

    private class Save_Pallet extends AsyncTask<String, Void, JSONArray> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Expects three strings in order: the row index, the quantity text and the exist flag.
         */
        protected JSONArray doInBackground(String... strings) {
            int index = Integer.parseInt(strings[0]);
            String pallet_qty = strings[1];
            boolean exist_pallet = Boolean.parseBoolean(strings[2]);
            String strSQL = "";
            // The ccode column and its value are added only when a customer is selected, so the
            // column list and value list always stay the same length; creator and updater both get
            // the current employee code.
            if(exist_pallet == false) {
                strSQL = "INSERT INTO " + MST_TABLE_NAME + " (ocode, dealdate, pallet_code, pallet_qty,";

                if(mTblCust != null) {
                    strSQL = strSQL + " ccode,";
                }

                strSQL = strSQL + "data_created, data_creator, data_updater) VALUES (";
                strSQL = strSQL + mOcode;
                strSQL = strSQL + " , '" + ButtonDate.getText().toString() + "'";
                strSQL = strSQL + " , '" + mListPallet.get(index).code + "'";
                strSQL = strSQL + " , " + pallet_qty;

                if(mTblCust != null) {
                    strSQL = strSQL + " , " + mTblCust.code;
                }

                strSQL = strSQL + " , now()";
                strSQL = strSQL + " ," + myapp.getEmpCode();
                strSQL = strSQL + " ," + myapp.getEmpCode();
                strSQL = strSQL + ")";
            }
            else {
                // Finds every row for this office, customer (bound as a parameter when set,
                // otherwise ccode is null), date and pallet, newest midx first; a null or empty
                // result ends the task without saving.
                strSQL = "SELECT midx FROM " + MST_TABLE_NAME + " AS a WHERE a.ocode = " + mOcode;
                if(mTblCust != null) {
                    strSQL = strSQL + " AND a.ccode = ?";
                }
                else {
                    strSQL = strSQL + " AND a.ccode is null";
                }
                strSQL = strSQL + " AND a.dealdate = '" + ButtonDate.getText().toString() + "'";
                strSQL = strSQL + " AND a.pallet_code = " + mListPallet.get(index).pallet_code;
                strSQL = strSQL + " ORDER BY a.midx DESC";

                JSONArray asDeal = mTblCust != null ? WebUtil.getJSArraySQL(strSQL, mTblCust.code) : WebUtil.getJSArraySQL(strSQL);
                if(asDeal == null) return null;
                if(asDeal.length() == 0) return null;

                // 최신 행은 수량을 갱신하고 나머지 중복 행은 삭제한다.
                for(int i=0; i < asDeal.length(); i++) {
                    try {
                        JSONObject jsonData = asDeal.getJSONObject(i);
                        // The first (newest) row gets an UPDATE that runs after the loop, and each
                        // older row is deleted at once; with midx 12, 9 and 5, row 12 is updated
                        // and 9 and 5 are removed. An exception on one row skips only that row.
                        if(i == 0) {
                            strSQL = "UPDATE " + MST_TABLE_NAME + " SET";
                            strSQL = strSQL + " pallet_qty = " + pallet_qty;
                            strSQL = strSQL + " , data_updater = " + myapp.getEmpCode();
                            strSQL = strSQL + " WHERE";
                            strSQL = strSQL + " midx = " + jsonData.getInt("midx");
                        }
                        else {
                            String strDelete = "DELETE FROM " + MST_TABLE_NAME + " ";
                            strDelete = strDelete + " WHERE midx = " + jsonData.getInt("midx");
                            WebUtil.getSqlExec(strDelete);
                        }
                    } catch (Exception e) {}
                }
            }

            // Runs the pending INSERT or UPDATE; a reply starting with [ok] marks the entry as
            // stored, so pallet_code is no longer -1 and the next edit of this row takes the
            // update path.
            if(!TextUtils.isEmpty(strSQL)) {
                String rst = WebUtil.getSqlExec(strSQL);
                if(rst.startsWith("[ok]")) {
                    mListPallet.get(index).pallet_code = mListPallet.get(index).code;
                    mListPallet.get(index).dealdate = ButtonDate.getText().toString();
                }
            }

            return null;
        }

        /**
         * The result is ignored; the list is not reloaded after a save.
         */
        protected void onPostExecute(JSONArray asPallet) {
            super.onPostExecute(asPallet);
        }
    }

    /**********************************************************************************************
     *  파렛트 Data 가져오기
     **********************************************************************************************/
    private class GetPalletData extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Not cancelable, so the user cannot use the list until onPostExecute dismisses it.
         */
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(InputPalletDialogActivity.this);
            dialog.setCancelable(false);
            dialog.setTitle("조회중");
            dialog.setMessage("파렛트 데이터 조회 중 입니다.");
            dialog.show();
        }

        protected JSONArray doInBackground(Void... voids) {
            // Every pallet master row is kept; pallets with no matching record get pallet_code -1,
            // quantity 0, an empty dealdate and ocode 1, and pallet_name is one label when
            // pallet_collect is 0 or null and the other otherwise. Duplicate records for one
            // pallet produce duplicate rows, the same duplicates Save_Pallet removes.
            String sql = "SELECT p.code, p.name,";
            sql = sql + " IFNULL(s.pallet_code, -1) AS pallet_code,";
            sql = sql + " IFNULL(s.pallet_qty, 0) AS pallet_qty,";
            sql = sql + " CASE IFNULL(s.pallet_collect, 0) WHEN 0 THEN '미회수' ELSE '회수' END AS pallet_name,";
            sql = sql + " IFNULL(s.dealdate, '') AS dealdate, IFNULL(s.ocode, 1) AS ocode";
            sql = sql + " FROM pallet AS p";
            sql = sql + " LEFT JOIN";
            sql = sql + " (";
            sql = sql + " SELECT";
            sql = sql + " s.pallet_code, s.pallet_qty, s.pallet_collect, s.dealdate, s.ocode";
            sql = sql + " FROM " + MST_TABLE_NAME + " AS s";
            sql = sql + " WHERE";
            sql = sql + " s.ocode = " + mOcode;

            // The customer filter matches Save_Pallet, so a save and the next load look at the
            // same rows.
            if(mTblCust != null) {
                sql = sql + " AND s.ccode = " + mTblCust.code;
            }
            else {
                sql = sql + " AND s.ccode is null ";
            }

            sql = sql + " AND s.dealdate = '" + ButtonDate.getText().toString() + "'";
            sql = sql + " ) AS s ON p.code = s.pallet_code";
            sql = sql + " ORDER BY p.code";

            return WebUtil.getJSArraySQL(sql);
        }

        protected void onPostExecute(JSONArray asPallet) {
            super.onPostExecute(asPallet);

            // The list is cleared first, so a null result shows an empty list and a parse error
            // keeps only the rows read before it.
            mListPallet.clear();
            if(asPallet != null) {
                try {
                    for (int i = 0; i < asPallet.length(); i++) {
                        Pallet_New mData = new Pallet_New();
                        mData.code = asPallet.getJSONObject(i).getInt("code");
                        mData.name = asPallet.getJSONObject(i).getString("name");
                        mData.pallet_code = asPallet.getJSONObject(i).getInt("pallet_code");
                        mData.pallet_qty = asPallet.getJSONObject(i).getDouble("pallet_qty");
                        mData.pallet_name = asPallet.getJSONObject(i).getString("pallet_name");
                        mData.dealdate = asPallet.getJSONObject(i).getString("dealdate");
                        mData.ocode = asPallet.getJSONObject(i).getInt("ocode");
                        mListPallet.add(mData);
                    }
                } catch (Exception ex) {
                    Log.e("PalletDialog", ex.getMessage());
                }
            }

            mAdapter.notifyDataSetChanged();

            // Dismissed last so the dialog stays up until the adapter has been told about the new
            // rows.
            if(dialog != null) dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scanner is set up again on each resume, only when the app has scanning on and the
        // preference names XPDA or PM90; the default none does nothing.
        String scaner_kind = mSharePref.getString("scaner_kind", "none");
        if(myapp.isUseScanner()) {
            if(scaner_kind.equals("XPDA")) {
                MyApp.mXPDAScanner.InitObject();
            }
            else if(scaner_kind.equals("PM90")) {
                PM90ScannerUtill.InitObject();
            }
        }
    }
}
