/*
 * Lets the user link expiry-dated stock lots to one outgoing sale line (in_type 1) or one stock
 * move (in_type 2), and remove such links, by sending SQL through WebUtil. The intent supplies the
 * source keys and the quantity to cover. GetTopData loads into mListMainIn the lots that still
 * hold quantity and match the source's product and location, then always starts GetData, which
 * loads the rows already assigned into mListMainUse. Every write task ends by rerunning
 * GetTopData, so both lists refresh together. A tap toggles an item in either list, and the add,
 * auto-add and remove controls act on the selected items.
 */
package co.briberix.jego3s.Expiration;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.ExpriationInData;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpirationOutActivity extends Jego3SAppCompatActivity {
    private TextView TextViewCustomer;
    private TextView TextViewDate;
    private EditText EditTextQnt;
    private Button ButtonAdd;
    private ListView ListViewMain, ListViewMainUse;
    private Toolbar ToolBarTitle;
    private RelativeLayout RelativeLayoutAdd,  RelativeLayoutRemove;
    /**
     * Rows already assigned to the source; DeleteData reads their isSelect flags, and
     * InsertDataAuto and the auto tasks subtract their qty from the amount still to cover.
     */
    private ArrayList<sale_d_expriation> mListMainUse = new ArrayList<>();
    /**
     * Lots still available, in the query's earliest-expiry-first order; the auto tasks walk this
     * list in order, so earlier expiry dates are used first.
     */
    private ArrayList<ExpriationInData> mListMainIn = new ArrayList<>();
    private ExpirationOutAdapter mListAdapterUse; private ExpriationInAdapter mListAdapterIn;
    private ProgressDialog mProgDiag; private MyApp myapp;

    /**
     * Key of the source record, put unquoted into every query: the sale line's midx for sales, or
     * the move row's nidx for moves, which also keys the move's assignment rows.
     */
    private String midx = "";
    /**
     * Line number within the sale; it is -1 when the extra is absent, and only the sale-side
     * queries use it.
     */
    private int seq = 0;
    private String ccode = "";
    private String cname = "";
    private String pcode = "";
    private int in_type = 1;     // 1: Sale, 2: Stock_Move
    private String m_sSubMastName = "";
    private String m_sSubDetName = "";
    private String m_sTableName = "";
    private boolean mReturnYN = false;
    /**
     * Total outgoing quantity to cover; auto-adding is refused once the assigned rows add up to
     * it.
     */
    private double qty = 0.0;
    /**
     * scodeIn is the warehouse code that InsertStockMoveAuto writes unquoted into the lot it
     * creates at the destination, and under the WMS add-on it also writes rcodeIn and rackcaseIn.
     */
    private String scodeIn = ""; private String scodeOut = "";
    private String rcodeIn = ""; private String rcodeOut = "";
    private String rackcaseIn = ""; private String rackcaseOut = "";
    /**
     * Deal date stored on the destination lots that InsertStockMoveAuto creates.
     */
    private String dealdate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expirationoutlayout);

        // InitSetting must come first because it builds the adapters that InitView hands to the
        // list views, and UpdateUI must fill the date before any tap on it, because the click
        // handler parses that text.
        InitSetting();
        InitView();
        UpdateUI();

        // Starts the load chain; GetTopData starts GetData when it finishes.
        new GetTopData().execute();
    }

    private void InitSetting() {
        myapp = (MyApp)getApplication();
        Intent intent = getIntent();
        midx = intent.getStringExtra("midx");
        // A missing int extra gives -1 here, while a missing string extra gives null, which the
        // queries would take in as the text "null".
        seq = intent.getIntExtra("seq", -1);
        ccode = intent.getStringExtra("ccode");
        cname = intent.getStringExtra("cname");
        pcode = intent.getStringExtra("pcode");
        in_type = intent.getIntExtra("in_type", 1);
        mReturnYN = intent.getBooleanExtra("returnYn", false);
        qty = intent.getDoubleExtra("qty", 0.0);
        dealdate = intent.getStringExtra("dealdate");
        scodeIn = intent.getStringExtra("scodeIn");
        scodeOut = intent.getStringExtra("scodeOut");
        rcodeIn = intent.getStringExtra("rcodeIn");
        rcodeOut = intent.getStringExtra("rcodeOut");
        rackcaseIn = intent.getStringExtra("rackcaseIn");
        rackcaseOut = intent.getStringExtra("rackcaseOut");
        // Return mode only sets the sale table names and leaves m_sTableName empty; in_type still
        // picks the queries used below.
        if(mReturnYN) {
            m_sSubMastName = "sale_m";m_sSubDetName = "sale_d";
        }
        else {
            if (in_type == 1) {
                m_sTableName = "sale_d_expriation";
                m_sSubMastName = "sale_m";    m_sSubDetName = "sale_d";
            }else if(in_type == 2){
                m_sTableName = "stock_move_expriation";
                m_sSubMastName = "stock_move";
            }
        }
        // This single progress dialog is shown and dismissed by each task in turn.
        mProgDiag = ViewUtil.getProgDialog(ExpirationOutActivity.this);
        mListAdapterIn = new ExpriationInAdapter(ExpirationOutActivity.this, mListMainIn, myapp, 1);
        mListAdapterUse = new ExpirationOutAdapter(ExpirationOutActivity.this, mListMainUse, myapp, 2);
    }



    private void InitView() {
        TextViewCustomer = (TextView) findViewById(R.id.TextViewCustomer);
        TextViewDate = (TextView) findViewById(R.id.TextViewDate);
        EditTextQnt = (EditText) findViewById(R.id.EditTextQnt);
        ButtonAdd = (Button) findViewById(R.id.ButtonAdd);

        ListViewMain = (ListView) findViewById(R.id.ListViewMain);
        ListViewMainUse = (ListView) findViewById(R.id.ListViewMainUse);

        ToolBarTitle = (Toolbar) findViewById(R.id.ToolBarTitle);

        RelativeLayoutAdd = (RelativeLayout) findViewById(R.id.RelativeLayoutAdd);RelativeLayoutRemove = (RelativeLayout) findViewById(R.id.RelativeLayoutRemove);

        ListViewMain.setAdapter(mListAdapterIn);
        ListViewMainUse.setAdapter(mListAdapterUse);

        // The title text is shown next to the logo set below.
        ToolBarTitle.setTitle(" - 소비기한 등록/보기");
		ToolBarTitle.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));
		Drawable overflowIcon = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
		ToolBarTitle.setOverflowIcon(overflowIcon);
        ToolBarTitle.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        ToolBarTitle.setTitleTextColor(Color.BLACK);
        ToolBarTitle.setTitleMarginStart(50);

        TextViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is always in yyyy-MM-dd form, set by UpdateUI or mDateSetListener, so
                // fixed substrings give the year [0,4), month [5,7) and day [8,10).
                String sDate = TextViewDate.getText().toString();
                int mYear = Integer.parseInt(sDate.substring(0, 4));
                // One is subtracted because DatePickerDialog counts months from 0.
                int mMonth = Integer.parseInt(sDate.substring(5, 7)) - 1;
                int mDay = Integer.parseInt(sDate.substring(8, 10));
                new DatePickerDialog(ExpirationOutActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
            }
        });

        ButtonAdd.setOnClickListener(mOnClick);
        RelativeLayoutAdd.setOnClickListener(mOnClick);
        RelativeLayoutRemove.setOnClickListener(mOnClick);

        ListViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips the row's selection flag, and the adapter redraws to show it.
                if(mListMainIn.get(position).isSelect) mListMainIn.get(position).isSelect = false; else mListMainIn.get(position).isSelect = true;
                mListAdapterIn.notifyDataSetChanged();
            }
        });
        ListViewMainUse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListMainUse.get(position).isSelect) mListMainUse.get(position).isSelect = false; else mListMainUse.get(position).isSelect = true;
                mListAdapterUse.notifyDataSetChanged();
            }
        });

        // The watcher keeps the quantity field formatted while the user types.
        EditTextQnt.addTextChangedListener(EditTextQntWatcher);
    }

    private void UpdateUI() {
        // Shows today's date as the default expiry date for a row entered by hand.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat mFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = mFormatDate.format(date);
        TextViewDate.setText(sDate);
    }




    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Adds back the month that the picker counts from 0 and pads each part, so the text
            // fits the substrings the click handler reads.
            String sDate = String.format("%04d-%02d-%02d", year, (month + 1), day);
            TextViewDate.setText(sDate);
        }
    };

    /**
     * One listener serves the three action controls and dispatches on the view id.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ButtonAdd) {    InsertDataSelf();    }
            else if (id == R.id.RelativeLayoutAdd) { InsertDataAuto(); }
            else if (id == R.id.RelativeLayoutRemove) {    DeleteData(); }
        }
    };

    private TextWatcher EditTextQntWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied field is reset to "0". The watcher is removed around each setText, so its
            // own change does not call onTextChanged again.
            if(TextUtils.isEmpty(s.toString())){
                EditTextQnt.removeTextChangedListener(EditTextQntWatcher);
                EditTextQnt.setText("0");
                EditTextQnt.setSelection(EditTextQnt.getText().toString().length());
                EditTextQnt.addTextChangedListener(EditTextQntWatcher);
            }
            else{
                EditTextQnt.removeTextChangedListener(EditTextQntWatcher);
                // Commas are removed so that text already formatted by getQntFormat can be parsed
                // and formatted again. The cursor is then moved to the end so typing continues
                // after the last digit.
                EditTextQnt.setText(myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", ""))));
                EditTextQnt.setSelection(EditTextQnt.getText().toString().length());
                EditTextQnt.addTextChangedListener(EditTextQntWatcher);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // When the field holds only the "0" placeholder, it is emptied before the edit
            // applies, so the typed digit replaces the zero instead of following it.
            if(!TextUtils.isEmpty(s.toString())) {
                if (s.toString().equals("0")) {
                    EditTextQnt.removeTextChangedListener(EditTextQntWatcher);
                    EditTextQnt.setText("");
                    EditTextQnt.addTextChangedListener(EditTextQntWatcher);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void DeleteData() {
        // The number of selected assigned rows decides between running the delete and showing the
        // "nothing selected" message.
        int iSelCount = 0;
        for(sale_d_expriation s : mListMainUse){
            if(s.isSelect) iSelCount++;
        }
        if(iSelCount != 0){
            // Rows are deleted one at a time on the background thread. The inner tasks'
            // doInBackground methods are called directly, so they run in sequence here and never
            // go through execute.
            new AsyncTask<Void, String, Void>() {
                @Override
                protected void onPreExecute() {
                    mProgDiag.show();
                }

                @Override
                protected Void doInBackground(Void... v) {
                    for(sale_d_expriation s : mListMainUse){
                        if(s.isSelect){
                            try{
                                // only sale rows can be linked to a return
                                boolean connectYn = in_type == 1 && new CheckConnection().doInBackground();
                                if(connectYn){publishProgress("반품과 연결된 자료는 [삭제]에서 제외됩니다.");break;}
                                else{
                                    // Argument layout shared with DeleteData and
                                    // UpdateExpirationStock: [0] midx, [1] seq, [2]
                                    // expriation_seq, [3] expriation_midx, [4] qty, [5]
                                    // expriation_date.
                                    String sData[] = {Integer.toString(s.midx), s.seq, Integer.toString(s.expriation_seq), s.expriation_midx, Double.toString(s.qty), s.expriation_date};
                                    String sResult = new DeleteData().doInBackground(sData);
                                    if(sResult.startsWith("[ok]")){
                                        // Only rows taken from a lot carry that lot's midx.
                                        // Hand-entered rows read back as '' through GetData's
                                        // IFNULL, so no lot quantity is given back for them.
                                        if(!TextUtils.isEmpty(s.expriation_midx)){
                                            String sResultUpdate = new UpdateExpirationStock().doInBackground(sData);
                                        }
                                    }else{
                                        // A delete that does not report "[ok]" stops the loop and
                                        // leaves the later selected rows in place, while a thrown
                                        // exception reports and moves on to the next row.
                                        publishProgress("삭제하지 못한 자료가 있습니다.\n확인 후 다시 시도해주세요."); break;
                                    }
                                }
                            }
                            catch (Exception e) {
                                publishProgress("삭제하지 못한 자료가 있습니다.\n확인 후 다시 시도해주세요.");
                                continue;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(String... sMsg) {
                    // publishProgress brings each message to the UI thread, where the toast is
                    // shown.
                    MJToast.Show(getApplicationContext(), sMsg[0]);
                }

                @Override
                protected void onPostExecute(Void v) {
                    if(mProgDiag != null) mProgDiag.dismiss();
                    // Both lists reload whatever the outcome, so rows deleted before a stop
                    // disappear from the screen.
                    new GetTopData().execute();
                }
            }.execute();
        }else{
            MJToast.Show(getApplicationContext(), "선택한 자료가 없습니다.");
        }
    }

    private void InsertDataAuto() {
        int iSelCount = 0;
        for(ExpriationInData s : mListMainIn){
            if(s.isSelect) iSelCount++;
        }
        // Example: qty 10 with assigned rows of 3 and 1 gives db_sum 4, so 6 is still open and an
        // auto task runs; at db_sum 10 or more the "all added" message is shown instead.
        double db_sum = 0;
        for(sale_d_expriation s : mListMainUse){
            db_sum = db_sum + s.qty;
        }
        if(iSelCount != 0){
            if(db_sum < qty){
                // in_type picks the auto task: sale rows, or moved lots plus new destination lots.
                if(in_type == 1){
                    new InsertSaleAuto().execute();
                }else if(in_type == 2){
                    new InsertStockMoveAuto().execute();
                }
            }else MJToast.Show(getApplicationContext(), "출고수량 모두 추가되었습니다.\n확인 후 다시 시도하여 주십시오.");
        }else{
            MJToast.Show(getApplicationContext(), "선택된 데이터가 없습니다.");
            return;
        }
    }

    private void InsertDataSelf() {
        double iqty = 0.0d;
        try{
            // Text that can't be parsed leaves iqty at 0, so nothing is saved and no message
            // appears.
            iqty = Double.parseDouble(EditTextQnt.getText().toString().replaceAll(",", ""));
        }catch (Exception e){}
        if(iqty > 0){
            // `new InsertDataSelf()` names the inner task class, not this method. The anonymous
            // subclass adds the result handling, and this task shows no progress dialog.
            new InsertDataSelf(){
                @Override
                protected void onPostExecute(String sResult) {
                    // Success is read from the "[ok]" prefix of WebUtil.getSqlExec's result, as in
                    // the other write paths here.
                    if(sResult != null && sResult.startsWith("[ok]")) new GetTopData().execute();
                    else MJToast.Show(getApplicationContext(), "저장하지 못했습니다.\n확인 후 다시 시도해주세요.");
                }
            }.execute();
        }
    }



    private class GetTopData extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // Builds the available-lot query: lots with quantity left (c_qty > 0) whose product,
            // office and warehouse codes match the source's, plus the rack codes under the WMS
            // add-on.
            String sql = "SELECT a.midx,";
            sql = sql + " a.dealdate, a.pcode,";
            sql = sql + " a.c_qty AS qty, a.in_type, a.expriation_date,";
			sql = sql + " p.name AS pname, p.norm AS pnorm, p.code1 AS pcode1";
            sql = sql + " FROM expriation_stock AS a";
            sql = sql + " INNER JOIN product_m AS p ON a.pcode = p.code";
            sql = sql + " INNER JOIN";
            sql = sql + " (";
            // Any in_type other than 1 takes the stock-move subquery.
            if(in_type == 1){
                // For a sale, the subquery yields the line's product and warehouse with the office
                // code from its header row.
                sql = sql + " SELECT";
                sql = sql + " d.pcode, m.ocode, d.scode";
                if(myapp.getAddonWMS()) sql = sql + " , d.rcode, d.rccode";
                sql = sql + " FROM sale_m AS m";
                sql = sql + " INNER JOIN sale_d AS d ON m.midx = d.midx";
                sql = sql + " WHERE";
                sql = sql + " d.midx = " + midx;
                sql = sql + " AND d.seq = " + seq;
            }else{
                // For a move, the subquery yields the outgoing-side (_o) codes of the move row
                // found by nidx.
                sql = sql + " SELECT";
                sql = sql + " a.pcode, a.ocode_o AS ocode, a.scode_o AS scode";
                if(myapp.getAddonWMS()) sql = sql + " , a.rcode_o AS rcode, a.rccode_o AS rccode";
                sql = sql + " FROM stock_move AS a";
                sql = sql + " WHERE";
                sql = sql + " a.nidx = " + midx;
            }
            sql = sql + " ) AS s ON a.pcode = s.pcode AND a.ocode = s.ocode AND a.scode = s.scode";
            if(myapp.getAddonWMS()) sql = sql + " AND a.rcode = s.rcode AND a.rccode = s.rccode";
            sql = sql + " WHERE";
            sql = sql + " a.c_qty > 0";
            // Earliest expiry first; the auto tasks use the selected lots in this order.
            sql = sql + " ORDER BY a.expriation_date ASC, a.in_type, a.midx";
            return WebUtil.getJSArraySQL(sql);
        }

        @Override
        protected void onPostExecute(JSONArray jsArray) {
            super.onPostExecute(jsArray);
            if(mProgDiag != null) mProgDiag.dismiss();
            // The list is cleared first, so a failed request shows an empty list; if parsing fails
            // partway, the rows read before the failure stay.
            mListMainIn.clear();
            if (jsArray != null) {
                try {
                    for(int i = 0; i < jsArray.length(); i++){
						ExpriationInData item = new ExpriationInData();
                        JSONObject obj = jsArray.getJSONObject(i);
                        item.midx = obj.getInt("midx");
                        item.dealdate = obj.getString("dealdate");
                        item.pcode = obj.getInt("pcode");
                        item.qty = obj.getDouble("qty");
                        item.in_type = obj.getInt("in_type");
                        item.expriation_date = obj.getString("expriation_date");
						item.pname = obj.getString("pname");
						item.pnorm = obj.getString("pnorm");
						item.pcode1 = obj.getString("pcode1");
                        mListMainIn.add(item);
                    }
                }catch (Exception e){}
            }

            mListAdapterIn.notifyDataSetChanged();
            // GetData starts only here, so the assigned list always loads after the lot list, and
            // its empty check sees both.
            new GetData().execute();
        }
    }


    private class GetData extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            String sql = "";
            if(in_type == 1){
                // Hand-entered rows are stored with a NULL lot link, and IFNULL reads them back as
                // ''.
                sql = "SELECT s.midx, s.seq, s.pcode, s.expriation_seq, s.expriation_date, s.qty, IFNULL(s.expriation_midx, '') AS expriation_midx, s.data_created, p.name, p.norm";
                sql = sql + " FROM sale_d_expriation AS s";
                sql = sql + " INNER JOIN product_m AS p ON s.pcode = p.code";
                sql = sql + " WHERE";
                sql = sql + " s.midx = " + midx;
                sql = sql + " AND";
                sql = sql + " s.seq = " + seq;
            }else if(in_type == 2){
                // A move has no line number, so '' AS seq keeps the column set the parser below
                // expects.
                sql = "SELECT s.midx, '' AS seq, s.pcode, s.expriation_seq, s.expriation_date, s.qty, IFNULL(s.expriation_midx, '') AS expriation_midx, s.data_created, p.name, p.norm";
                sql = sql + " FROM stock_move_expriation AS s";
                sql = sql + " INNER JOIN product_m AS p ON s.pcode = p.code";
                sql = sql + " WHERE";
                sql = sql + " s.midx = " + midx;
            }
            return WebUtil.getJSArraySQL(sql);
        }

        @Override
        protected void onPostExecute(JSONArray jsArray) {
            super.onPostExecute(jsArray);
            if(mProgDiag != null) mProgDiag.dismiss();
            mListMainUse.clear();
            if (jsArray != null) {
                try {
                    for(int i = 0; i < jsArray.length(); i++){
                        sale_d_expriation item = new sale_d_expriation();
                        JSONObject obj = jsArray.getJSONObject(i);
                        item.midx = obj.getInt("midx");
                        item.seq = obj.getString("seq");
                        item.pcode = obj.getInt("pcode");
                        item.expriation_seq = obj.getInt("expriation_seq");
                        item.expriation_date = obj.getString("expriation_date");
                        item.qty = obj.getDouble("qty");
                        item.expriation_midx = obj.getString("expriation_midx");
                        item.data_created = obj.getString("data_created");
                        item.pname = obj.getString("name");
                        item.pnorm = obj.getString("norm");
                        mListMainUse.add(item);
                    }
                }catch (Exception e){}
            }
            // The message is shown only when there are neither lots to take nor rows already
            // assigned.
            if(mListMainUse.size() == 0 && mListMainIn.size() == 0){
                MJToast.Show(getApplicationContext(), "소비기한 자료가 없습니다.");
            }
            mListAdapterUse.notifyDataSetChanged();
        }
    }



    private class InsertDataSelf extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String sql = "";
            if(in_type == 1){
                // The next expriation_seq is the highest one already used for this sale line plus
                // one, so the first row gets 1 (IFNULL turns an empty MAX into 0). Reading it and
                // inserting are separate requests.
                sql = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM sale_d_expriation AS s WHERE s.midx = " + midx;
                sql = sql + " AND";
                sql = sql + " s.seq = " + seq;
                int expriation_seq = WebUtil.getSqlResultInt(sql) + 1;

                sql = "INSERT INTO `sale_d_expriation` (`midx`, `seq`, `pcode`, `expriation_seq`, `expriation_date`, `qty`, `expriation_midx`, `data_created`) VALUES (";
                sql = sql + midx + ",";
                sql = sql + seq + ",";
                sql = sql + pcode + ",";
                sql = sql + expriation_seq + ",";
                // The chosen date and the typed quantity, with its commas removed, go into the
                // statement as text.
                sql = sql + "'" + TextViewDate.getText().toString() + "',";
                sql = sql + EditTextQnt.getText().toString().replaceAll(",", "") + ",";
                // A NULL lot link marks the row as hand-entered; no lot quantity is taken for it,
                // and none is given back when it is deleted.
                sql = sql + "NULL,";
                sql = sql + "NOW()";
                sql = sql + ")";
            }else{
                // Move rows are numbered per move, without a line number.
                sql = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM stock_move_expriation AS s WHERE s.midx = " + midx;
                int expriation_seq = WebUtil.getSqlResultInt(sql)+1;
                sql = "INSERT INTO `stock_move_expriation` (`midx`, `pcode`, `expriation_seq`, `expriation_date`, `qty`, `expriation_midx`, `data_created`) VALUES (";
                sql = sql + midx + ",";
                sql = sql + pcode + ",";
                sql = sql + expriation_seq + ",";
                sql = sql + "'" + TextViewDate.getText().toString() + "',";
                sql = sql + EditTextQnt.getText().toString().replaceAll(",", "") + ",";
                sql = sql + "NULL,";
                sql = sql + "NOW()";
                sql = sql + ")";
            }
            return WebUtil.getSqlExec(sql);
        }
    }
	

    private class InsertSaleAuto extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Amount still to cover: qty minus what is already assigned. InsertDataAuto starts
            // this task only when that amount is above zero.
            double iCountQnt = qty;
            for(sale_d_expriation u : mListMainUse) iCountQnt = iCountQnt - u.qty;
            for(ExpriationInData s : mListMainIn){
                if(s.isSelect){
                    // Whole-lot case. Example: with 6 open and selected lots of 2 and 5, the 2 lot
                    // is taken whole (4 left), then the 5 lot goes to the else branch and gives 4,
                    // leaving 1 in it.
                    if(iCountQnt > s.qty){
                        //업데이트 수량0
                        String sql = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + s.qty;
                        sql = sql + " WHERE";
                        sql = sql + " a.midx  = " + s.midx;
                        String sItem = WebUtil.getSqlExec(sql);
                        // The assignment row is written only when the lot decrement reports
                        // "[ok]"; otherwise this lot is skipped and the loop continues.
                        if(sItem.startsWith("[ok]")){
                            //sale_d_expriation 인설트
                            sql = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM sale_d_expriation AS s WHERE s.midx = " + midx;
                            sql = sql + " AND";
                            sql = sql + " s.seq = " + seq;
                            int expriation_seq = WebUtil.getSqlResultInt(sql) + 1;

                            sql = "INSERT INTO sale_d_expriation (midx, seq, pcode, expriation_seq, expriation_date, qty, expriation_midx, data_created ) VALUES( ";
                            sql = sql + midx + ", ";
                            sql = sql + seq + ", ";
                            sql = sql + s.pcode + ", ";
                            sql = sql + expriation_seq + ", ";
                            sql = sql + "'" + s.expriation_date + "', ";
                            sql = sql + s.qty + ", ";
                            // The lot's midx stored here is the key UpdateExpirationStock uses to
                            // give the quantity back when this row is deleted.
                            sql = sql + s.midx + ", "; //expriation_midx
                            sql = sql + "NOW()";//data_created
                            sql = sql + ")";
                            WebUtil.getSqlExec(sql);
                            iCountQnt = iCountQnt - s.qty;
                            // Only the local copy changes; the GetTopData run afterwards reloads
                            // the real figures.
                            s.qty = 0.0;
                            if(iCountQnt == 0.0f){
                                break;
                            }
                        }
                    }else{
                        // The open amount fits in this lot, so only that amount is taken. If the
                        // decrement does not report "[ok]", there is no break, and the next
                        // selected lot is tried for the same amount.
                        String sql = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + iCountQnt;
                        sql = sql + " WHERE";
                        sql = sql + " a.midx  = " + s.midx;
                        String sItem = WebUtil.getSqlExec(sql);
                        if(sItem.startsWith("[ok]")){
                            //sale_d_expriation 인설트
                            sql = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM sale_d_expriation AS s WHERE s.midx = " + midx;
                            sql = sql + " AND";
                            sql = sql + " s.seq = " + seq;
                            int expriation_seq = WebUtil.getSqlResultInt(sql)+1;

                            sql = "INSERT INTO sale_d_expriation (midx, seq, pcode, expriation_seq, expriation_date, qty, expriation_midx, data_created ) VALUES( ";
                            sql = sql + midx + ", ";
                            sql = sql + seq + ", ";
                            sql = sql + s.pcode + ", ";
                            sql = sql + expriation_seq + ", ";
                            sql = sql + "'" + s.expriation_date + "', ";
                            sql = sql + iCountQnt + ", ";
                            sql = sql + s.midx + ", "; //expriation_midx
                            sql = sql + "NOW()";//data_created
                            sql = sql + ")";
                            WebUtil.getSqlExec(sql);
                            s.qty = s.qty - iCountQnt;
                            iCountQnt = 0.0;
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sResult) {
            super.onPostExecute(sResult);
            if(mProgDiag != null) mProgDiag.dismiss();
            new GetTopData().execute();
        }
    }


    private class InsertStockMoveAuto extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The open amount is worked out as in InsertSaleAuto.
            double iCountQnt = qty;
            for(sale_d_expriation u : mListMainUse) iCountQnt = iCountQnt - u.qty;
            for(int i=0; i<mListMainIn.size(); i++){
                if(!mListMainIn.get(i).isSelect) continue;
                double ilocalQty = mListMainIn.get(i).qty;
                // Takes the smaller of the lot's quantity and the open amount. Example: with 6
                // open and selected lots of 2 and 5, it takes 2, then 4, and the loop breaks at 0.
                if(iCountQnt <= ilocalQty) ilocalQty = iCountQnt;
                // Unlike the sale task, the inserts that follow do not depend on this decrement's
                // result.
                String sql = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + ilocalQty;
                sql = sql + " WHERE";
                sql = sql + " a.midx  = " + mListMainIn.get(i).midx;
                WebUtil.getSqlExec(sql);

                sql = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM stock_move_expriation AS s WHERE s.midx = " + midx;
                int expriation_seq = WebUtil.getSqlResultInt(sql) + 1;
                sql = "INSERT INTO `stock_move_expriation` (`midx`, `pcode`, `expriation_seq`, `expriation_date`, `qty`, `expriation_midx`, `data_created`) VALUES";
                sql = sql + "(" + midx + ",";
                sql = sql + mListMainIn.get(i).pcode + ",";
                sql = sql + expriation_seq + ", ";
                sql = sql + "'" + mListMainIn.get(i).expriation_date + "', ";
                sql = sql + ilocalQty + ", ";
                sql = sql + mListMainIn.get(i).midx + ", ";
                sql = sql + "NOW()";
                sql = sql + ")";
                WebUtil.getSqlExec(sql);

                // Creates a matching lot at the receiving side. It uses the app's own office code,
                // scodeIn and, under WMS, the rack codes; f_qty and c_qty both equal the moved
                // quantity, in_type is 2 and link_key_mast is the move's midx. DeleteData matches
                // on these fields to remove the lot.
                sql = "";
                if(myapp.getAddonWMS()){
                    sql = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, `rcode`, `rccode`, ";
                }else{
                    sql = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
                }
                sql = sql + "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
                sql = sql + " VALUES";
                sql = sql + " (";
                sql = sql + "'" + dealdate + "', ";
                sql = sql + mListMainIn.get(i).pcode + ", ";
                sql = sql + myapp.getOfcCode() + ", ";
                sql = sql + scodeIn + ", ";
                if(myapp.getAddonWMS()){
                    sql = sql + rcodeIn + ", ";
                    sql = sql + rackcaseIn + ", ";
                }
                sql = sql + "'" + mListMainIn.get(i).expriation_date + "', ";
                sql = sql + ilocalQty + ", ";
                sql = sql + ilocalQty + ", ";
                sql = sql + "2, ";
                sql = sql + midx + ", ";
                sql = sql + "'', ";
                sql = sql + "NOW()";
                sql = sql + ")";
                WebUtil.getSqlExec(sql);

                // Lowers the local lot figure and the open amount; the reload that follows
                // replaces both.
                mListMainIn.get(i).qty = mListMainIn.get(i).qty - ilocalQty;
                iCountQnt = iCountQnt - ilocalQty;
                if(iCountQnt == 0.0f){
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sResult) {
            super.onPostExecute(sResult);
            if(mProgDiag != null) mProgDiag.dismiss();
            new GetTopData().execute();
        }
    }






    private class DeleteData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String sql = "";
            String sResult = "";
            if(in_type == 1){
                // A sale assignment row is identified by the sale key, the line number and its own
                // expriation_seq.
                sql = "DELETE FROM sale_d_expriation WHERE midx = " + strings[0];
                sql = sql + " AND";
                sql = sql + " seq = " + strings[1];
                sql = sql + " AND";
                sql = sql + " expriation_seq = " + strings[2];
                sResult = WebUtil.getSqlExec(sql);
            }else if(in_type == 2){
                sql = "DELETE FROM stock_move_expriation WHERE midx = " + strings[0];
                sql = sql + " AND";
                sql = sql + " expriation_seq = " + strings[2];
                sResult = WebUtil.getSqlExec(sql);
                // the destination lot made for this row alone (a row typed in by hand made none)
                if(TextUtils.isEmpty(strings[3])) return sResult;
                // Removes one destination lot linked to this move that has the row's expiry date
                // and original quantity; the ? placeholders take strings[5] and then strings[4].
                // With LIMIT 1, if several rows of the move share a date and quantity, each delete
                // removes only one matching lot.
                sql = "DELETE FROM expriation_stock WHERE link_key_mast = " + strings[0];
                sql = sql + " AND";
                sql = sql + " in_type = " + in_type;
                sql = sql + " AND expriation_date = ? AND f_qty = ? LIMIT 1";
                // The result returned is that of this second delete, and it decides whether the
                // caller gives quantity back to the source lot.
                sResult = WebUtil.getSqlExec(sql, strings[5], strings[4]);
            }
            return sResult;
        }
    }

    private class UpdateExpirationStock extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Adds the deleted row's quantity (strings[4]) back to the source lot named by
            // strings[3], reversing the decrement made when the row was auto-added.
            String sql = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + " + strings[4];
            sql = sql + " WHERE";
            sql = sql + " s.midx = " + strings[3];
            return WebUtil.getSqlExec(sql);
        }
    }

    private class CheckConnection extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Looks for sale lines whose origin fields point at this sale line.
            String sql = "SELECT midx, seq FROM sale_d WHERE origin_midx = " + midx + " AND origin_seq = " + seq;
            JSONArray jsArr = null;
            try{
                jsArr = WebUtil.getJSArraySQL(sql);
            }catch (Exception e){}

            // Returns true whenever getJSArraySQL gives back an array, even an empty one, and
            // false only when it returns null or throws.
            if(jsArr != null) return true;
            else return false;

        }
    }

}
