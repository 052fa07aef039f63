/*
 * Lists orders in a date range for packing work and lets the user mark single order lines as
 * packed or incomplete. The query button builds a grouped SQL SELECT from the date buttons, the
 * customer filter, authority flags and the search type, and runs it in GetData to fill the master
 * list. Tapping a master row remembers its position and runs GetDataDetail for that order's lines.
 * Detail rows live in an unfiltered list (mListSaleOrdDetail_Orig) and a displayed list
 * (mListSaleOrdDetail) that can hide packed lines. UpdateWrapState writes the checked lines to the
 * server, then copies the new state into both lists and recounts the selected master row's totals.
 */
package co.briberix.jego3s.Kofas.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Kofas.Adapter.OrdList2KKofasDetailAdapter;
import co.briberix.jego3s.Kofas.Adapter.OrdList2KKofasMasterAdapter;
import co.briberix.jego3s.Kofas.Data.SaleOrdDetail;
import co.briberix.jego3s.Kofas.Data.SaleOrdMaster;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdList2_Kofas_Act extends Jego3SAppCompatActivity {

    private Button mButtonDate1;
    private Button mButtonDate2;
    private Button mButtonQuery;
    /**
     * Holds the text of one entry of R.array.find_type_ord. Find reads its index back: index 1
     * drops NO_PAY orders and index 2 drops ALL orders.
     */
    private EditText mEditTextSearchType;

    /**
     * Index in this list equals the master ListView position, which mListOnClick and
     * mListMasterItemPosition rely on.
     */
    private ArrayList<SaleOrdMaster> mListSaleOrdMaster = new ArrayList<SaleOrdMaster>();
    private OrdList2KKofasMasterAdapter mMasterAdapter;
    private ListView mListViewMaster;

    /**
     * Displayed detail rows. They are the same objects held in mListSaleOrdDetail_Orig, so a flag
     * changed through one list is visible through the other.
     */
    private ArrayList<SaleOrdDetail> mListSaleOrdDetail = new ArrayList<SaleOrdDetail>();
    private OrdList2KKofasDetailAdapter mDetailAdapter;
    private ListView mListViewDetail;

    /**
     * Bound to the CheckBoxChangeDate view. When it is checked, Find filters on deliverydate
     * instead of orddate.
     */
    private CheckBox mCheckBoxInCompleteList;
    private CheckBox mCheckBoxNoWrap;
    private Button mButtonWrap;
    private Button mButtonInComplete;
    private ProgressDialog mProgDiag;
    private ProgressDialog mProgDiagUpdate;

    /**
     * Permission flag read at startup. When it is false and the user is not an admin, Find limits
     * results to customers whose charge_code is the current employee.
     */
    private boolean mCustAllState;
    /**
     * Picks the buy_ or sale_ table prefix in Find and is passed to CustFindAct as bizmode.
     */
    private int mBizMode = 1;  // 디폴트 매출임.  0이면 매입.
    private EditText mEditTextFindCust;
    /**
     * Customer returned by CustFindAct. Find uses its code only while mEditTextFindCust has a
     * non-null tag.
     */
    private TblCust mTblCust;

    private SharedPreferences mSharePref;
    /**
     * Either "Date1" or "Date2", set by mOnClick before callDatePicker. Both the picker and
     * mDateSetListener read it to know which button to use.
     */
    private String mDateButtonType = "";
    /**
     * Request code that onActivityResult matches to accept a customer result.
     */
    private final int INTENT_CUSTOMERS = 1;

    private MyApp myapp;

    /**
     * Position of the last tapped master row. UpdateWrapState writes its recounted totals into
     * this row. It defaults to 0 until a row is tapped.
     */
    private int mListMasterItemPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: UpdateUI needs the views found by InitView, and the adapters it
        // creates are used by every later task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordlist2kofaslayout);
        InitSetting();
        InitView();
        UpdateUI();
    }

    //region : Init
    private void InitSetting() {
        myapp = (MyApp) this.getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        mProgDiagUpdate = ViewUtil.getProgDialogUpdate(this);

        // Flag read with the key (GV)OtherCustCharge and default 0. It decides whether non-admins
        // may see other employees' customers in Find.
        mCustAllState = myapp.newAuthz.GetValue("(GV)OtherCustCharge", 0);
    }

    private void InitView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Reassigns myapp from the application context, replacing the value InitSetting stored.
        myapp = (MyApp) this.getApplicationContext();
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        toolbar.setTitle(" - 창고포장작업");

        setSupportActionBar(toolbar);

        mButtonDate1 = (Button) findViewById(R.id.ButtonDate1);
        mButtonDate2 = (Button) findViewById(R.id.ButtonDate2);
        mButtonQuery = (Button) findViewById(R.id.ButtonQuery);
        // The CheckBoxChangeDate layout id backs the delivery-date checkbox.
        mCheckBoxInCompleteList = (CheckBox) findViewById(R.id.CheckBoxChangeDate);
        mCheckBoxNoWrap = (CheckBox) findViewById(R.id.CheckBoxNoWrap);
        mEditTextSearchType = (EditText) findViewById(R.id.EditTextSearchType);
        mEditTextFindCust = (EditText) findViewById(R.id.EditTextFindCust);
        mListViewMaster = (ListView) findViewById(R.id.ListViewMaster);
        mListViewDetail = (ListView) findViewById(R.id.ListViewDetail);
        mButtonWrap = (Button) findViewById(R.id.ButtonWrap);
        mButtonInComplete = (Button) findViewById(R.id.ButtonInComplete);

        // Set Listener
        mButtonDate1.setOnClickListener(mOnClick);
        mButtonDate2.setOnClickListener(mOnClick);
        mButtonQuery.setOnClickListener(mOnClick);
        mButtonWrap.setOnClickListener(mOnClick);
        mButtonInComplete.setOnClickListener(mOnClick);
        mCheckBoxInCompleteList.setOnClickListener(mOnClick);
        mCheckBoxNoWrap.setOnClickListener(mOnClick);
        mListViewMaster.setOnItemClickListener(mListOnClick);
        mListViewDetail.setOnItemClickListener(mListOnClickDetail);

        // Starts the search-type field at entry 0, which adds no pay_gb filter in Find.
        ViewUtil.setEditTextStringByIndex(myapp,mEditTextSearchType,getResources().getStringArray(R.array.find_type_ord),0);
        mEditTextSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single-choice dialog pre-checks the entry whose text matches the field's
                // current text.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdList2_Kofas_Act.this,R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.find_type_ord)
                                , ViewUtil.getEditTextCodeIndex(myapp,mEditTextSearchType,getResources().getStringArray(R.array.find_type_ord))
                                ,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lv = ((AlertDialog) dialog).getListView();

                                        // In a single-choice list the checked position is the
                                        // tapped item. Its text replaces the field and the dialog
                                        // closes at once.
                                        Object checkedItem = lv.getAdapter().getItem(lv.getCheckedItemPosition());

                                        mEditTextSearchType.setText(checkedItem.toString());
                                        dialog.dismiss();
                                    }
                                });
                builder.create().show();
            }
        });


        // The watcher clears the tag on any edit, so a previously chosen customer stops filtering
        // Find.
        mEditTextFindCust.addTextChangedListener(txtCNameWatcher);
        mEditTextFindCust.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only action ids above 0 open the customer search, so an editor action reported
                // with id 0 is ignored.
                if (actionId > 0) {
                    Intent intent = new Intent(OrdList2_Kofas_Act.this, CustFindAct.class);
                    intent.putExtra("bizmode", mBizMode);
                    intent.putExtra("use_barcode", false);
                    // The typed text is passed as the search string only while no customer is
                    // selected. A chosen customer's name is not sent back as a query.
                    if (mEditTextFindCust.getTag() == null)
                        intent.putExtra("input_str", mEditTextFindCust.getText().toString());

                    intent.putExtra("get_fulldata",true);

                    startActivityForResult(intent, INTENT_CUSTOMERS);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        // Tapping the right-hand drawable opens the same customer search. Returning true consumes
        // the touch.
        mEditTextFindCust.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEditTextFindCust) {
            @Override
            public boolean onDrawableClick() {
                Intent intent = new Intent(OrdList2_Kofas_Act.this, CustFindAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("use_barcode", false);
                if(mEditTextFindCust.getTag()==null)
                    intent.putExtra("input_str",mEditTextFindCust.getText().toString());

                intent.putExtra("get_fulldata",true);

                startActivityForResult(intent, INTENT_CUSTOMERS);
                return true;
            }
        });

    }

    private void UpdateUI() {
        // Both dates start at today, so the first query covers a single day.
        mButtonDate1.setText(DateTimeUtil.getToDay());
        mButtonDate2.setText(DateTimeUtil.getToDay());

        // The adapters keep references to these lists. The lists are changed in place and
        // refreshed with notifyDataSetChanged, never replaced.
        mMasterAdapter = new OrdList2KKofasMasterAdapter(this, mListSaleOrdMaster, myapp);
        mListViewMaster.setAdapter(mMasterAdapter);

        mDetailAdapter = new OrdList2KKofasDetailAdapter(this, mListSaleOrdDetail, myapp);
        mListViewDetail.setAdapter(mDetailAdapter);
    }
    //endregion

    // Typing in the customer field drops the previously selected customer
    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onActivityResult clears the tag before its own setText, so this reset only affects
            // edits made while a customer is selected.
            if(mEditTextFindCust.getTag()==null)
                return;
            mEditTextFindCust.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rebuilds the displayed list from the unfiltered list using wrapState_Orig. For example,
     * lines in states 0, 1 and 2 show as 0 and 2 when the box is checked, and as all three
     * otherwise.
     */
    private void UpdateWrapStateDetailList() {
        mListSaleOrdDetail.clear();
        for(int i=0;i<mListSaleOrdDetail_Orig.size();i++){

            if(mCheckBoxNoWrap.isChecked()) {
                if(mListSaleOrdDetail_Orig.get(i).wrapState_Orig != 1)
                    mListSaleOrdDetail.add(mListSaleOrdDetail_Orig.get(i));
            }else
                mListSaleOrdDetail.add(mListSaleOrdDetail_Orig.get(i));
        }
        mDetailAdapter.notifyDataSetChanged();
    }


    /**
     * Collects the seq of each checked row only to count them and ask for confirmation. "wrap"
     * marks lines as packed, and any other value marks them as incomplete.
     */
    private void UpdateWrapState(String wrapState) {
        ArrayList<String> listWrapState = new ArrayList<>();
        for(int i=0;i<mListSaleOrdDetail.size();i++){
            if(mListSaleOrdDetail.get(i).checked)
                listWrapState.add(Integer.toString(mListSaleOrdDetail.get(i).seq));
        }
        if(listWrapState.size()>0){
            //Update 실행 전 체크
            String msg = "";
            if(wrapState.equals("wrap"))
                msg = "품목수 : " + listWrapState.size() +"개" +"\n포장처리 하시겠습니까?";
            else
                msg = "품목수 : " + listWrapState.size() +"개" +"\n미결처리 하시겠습니까?";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("천년경영3s");
            builder.setMessage(msg);
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task reads the checked rows again when it runs, so it uses the checks as
                    // they stand at that moment.
                    new UpdateWrapState().execute(wrapState);
                }
            });
            builder.setNegativeButton("아니오", null);
            builder.show();

        }else{
            Toast.makeText(this,"선택된 데이터가 없습니다.",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Runs the UPDATE for the checked detail lines off the UI thread. After success it updates
     * local state so no reload is needed.
     */
    private class UpdateWrapState extends AsyncTask<String, Void, String> {
        /**
         * Keeps the requested action so onPostExecute can apply the same state locally.
         */
        String state = "";
        ArrayList<String> listWrapState = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgDiagUpdate != null) {
                mProgDiagUpdate.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String wrapstate ="";
            listWrapState.clear();
            state = params[0];
            // midx comes from the last checked row. GetDataDetail loads one order at a time, so
            // every displayed row carries the same midx.
            int midx = -1;

            for(SaleOrdDetail item : mListSaleOrdDetail){
                if(item.checked){
                    listWrapState.add(Integer.toString(item.seq));
                    midx = item.midx;
                }
            }

            // "wrap" maps to 1 and anything else maps to 2. These are the values Find counts as
            // cnt2 and cnt3.
            if(state.equals("wrap")){
                wrapstate = "1";
            }
            else{
                wrapstate = "2";
            }


            // Joins the seq values with commas. For seq 3, 5 and 8 this gives "3,5,8", so the
            // filter becomes s.seq in (3,5,8) within the order's midx.
            String whereClause = "";
            for(int i=0;i<listWrapState.size();i++){
                whereClause += listWrapState.get(i);
                if(i<listWrapState.size() - 1) {
                    whereClause += ",";
                }
            }

            String q = "UPDATE sale_ord_d AS s";
            q = q + " SET s.wrap_state = " + wrapstate;
            q = q + ", s.data_updater = " + myapp.getEmpCode();
            q = q + ", s.data_updated = NOW()";
            q = q + " WHERE";
            q = q + " s.midx = " + midx + " AND";
            q = q + " s.seq in (" + whereClause + ")";

            // Returns the server's reply text. onPostExecute treats a reply starting with "[ok]"
            // as success.
            return WebUtil.getSqlExec(q);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s.startsWith("[ok]")){
                Toast.makeText(getApplicationContext(),"업데이트 성공",Toast.LENGTH_SHORT).show();

                // On success, each checked row and its match in the unfiltered list (found by seq)
                // get both wrapState and wrapState_Orig. The check is then cleared.
                for(SaleOrdDetail item : mListSaleOrdDetail){
                    if(item.checked){
                        if(state.equals("wrap")){
                            item.wrapState = 1;

                            item.wrapState_Orig = 1;
                            for (int i = 0; i < mListSaleOrdDetail_Orig.size(); i++) {
                                if (mListSaleOrdDetail_Orig.get(i).seq == item.seq) {
                                    mListSaleOrdDetail_Orig.get(i).wrapState_Orig = 1;
                                    mListSaleOrdDetail_Orig.get(i).wrapState = 1;
                                    break;
                                }
                            }
                        }else{
                            item.wrapState = 2;
                            item.wrapState_Orig = 2;
                            for (int i = 0; i < mListSaleOrdDetail_Orig.size(); i++) {
                                if (mListSaleOrdDetail_Orig.get(i).seq == item.seq) {
                                    mListSaleOrdDetail_Orig.get(i).wrapState_Orig = 2;
                                    mListSaleOrdDetail_Orig.get(i).wrapState = 2;
                                    break;
                                }
                            }
                        }
                        item.checked = false;
                    }
                }

                // Counts come from the unfiltered list, so packed lines hidden by the checkbox are
                // still included. For states 1, 1, 2 and 0 this gives totalWrap 2 and
                // totalInComplete 1.
                int cntWrap = 0;
                int cntInComplete = 0;

                for (int i = 0; i < mListSaleOrdDetail_Orig.size(); i++){
                    if (mListSaleOrdDetail_Orig.get(i).wrapState_Orig == 1)
                        cntWrap++;
                    else if (mListSaleOrdDetail_Orig.get(i).wrapState_Orig == 2)
                        cntInComplete++;
                }

                // These totals go to the master row tapped last, which is the order the detail
                // list was loaded from.
                mListSaleOrdMaster.get(mListMasterItemPosition).totalWrap = cntWrap;
                mListSaleOrdMaster.get(mListMasterItemPosition).totalInComplete = cntInComplete;

                mMasterAdapter.notifyDataSetChanged();
                mDetailAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"업데이트 실패",Toast.LENGTH_SHORT).show();
            }

            // The progress dialog closes on both success and failure.
            if (mProgDiagUpdate != null) {
                mProgDiagUpdate.dismiss();
            }
        }
    }


    /**
     * Every line of the selected order as loaded, regardless of the no-wrap checkbox. It is the
     * source for rebuilding the displayed list and for the totals.
     */
    private ArrayList<SaleOrdDetail> mListSaleOrdDetail_Orig = new ArrayList<SaleOrdDetail>();

    private void Find() {

        String q = "";
        // The header, detail and deal table names all switch together on mBizMode.
        String bizMdWh = (mBizMode == 0)? "buy_ord_m":"sale_ord_m";
        String bizMdDt = (mBizMode == 0)? "buy_ord_d":"sale_ord_d";
        String bizMdSd = (mBizMode == 0)? "buy_ord_sd":"sale_ord_sd";

        String sDate = mButtonDate1.getText().toString();
        String eDate = mButtonDate2.getText().toString();

        // When DateTimeUtil.DateDiffDays(eDate, sDate) exceeds 366, a message is shown and no
        // query runs.
        if (DateTimeUtil.DateDiffDays(eDate,sDate) > 366){
            ViewUtil.msgBox(this,"기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
            return;
        }

        // The grouped query is wrapped in an outer SELECT so the pay_gb alias can be filtered in
        // the outer WHERE.
        q =  "SELECT midx,ccode,orddate,comp_alias,comp_name,remarks,sumtot,pay_gb, cnt1, cnt2, cnt3  FROM (";
        q += "SELECT s.midx,s.orddate, s.ccode,c.comp_alias, c.comp_name, s.remarks, SUM(d.qty*d.price) sumtot";
        // pay_gb is ALL when the summed dealt quantity equals the ordered quantity, NO_PAY when
        // nothing was dealt, and LEFT otherwise. For example, 10 ordered and 4 dealt gives LEFT.
        // When both are 0, the first WHEN yields ALL.
        q += "            , CASE WHEN SUM(IFNULL(sd.dealqty,0)) = SUM(IFNULL(d.qty,0)) THEN 'ALL'";
        q += "                   WHEN SUM(IFNULL(sd.dealqty,0)) = 0 THEN 'NO_PAY'";
        q += "                   ELSE 'LEFT' END AS pay_gb";
        // cnt1 counts every joined row. cnt2 and cnt3 count rows with wrap_state 1 and 2, because
        // a CASE without ELSE gives NULL, which COUNT skips.
        q += ",COUNT(*) AS cnt1";
        q += ",COUNT(case when d.wrap_state = 1 then 1 END) AS cnt2";
        q += ",COUNT(case when d.wrap_state = 2 then 2 END) AS cnt3";
        q += "         FROM " + bizMdWh + " s ";
        q += "        INNER JOIN " + bizMdDt + " d on s.midx=d.midx ";
        q += "         LEFT JOIN " + bizMdSd + " sd ON d.midx = sd.midx AND d.seq = sd.seq";
        q += "        INNER JOIN customers c ON s.ccode = c.code";
        // WHERE 1=1 lets every following condition start with AND.
        q += " WHERE 1=1";

        // BETWEEN includes both ends, so equal dates select one day.
        if(mCheckBoxInCompleteList.isChecked())
            q += " and s.deliverydate between '" + sDate + "' and '" + eDate + "'";
        else
            q += " and s.orddate between '" + sDate + "' and '" + eDate + "'";

        // A non-null tag means a customer was chosen through CustFindAct.
        if(mEditTextFindCust.getTag()!=null){
            q += " and s.ccode='"+mTblCust.code+"'";
            // For these two corp IDs, when the static limit flag is set, results are also limited
            // to orders whose charge_code_delivery is the current employee.
            if((myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix")) && MyApp.Weblink_authority_limit_yn) {
                q += " AND s.charge_code_delivery = " + myapp.getEmpCode();
            }
        }
        else {
            if((myapp.getCorpID().equals("weblink") || myapp.getCorpID().equals("novasix"))){
                if(MyApp.Weblink_authority_limit_yn){
                    q += " AND s.charge_code_delivery = " + myapp.getEmpCode();
                }
                else{
                    if(!mCustAllState && !myapp.isAdmin()){
                        q += " and c.charge_code='"+myapp.getEmpCode()+"'";
                    }
                }
            }
            else {
                if (!mCustAllState && !myapp.isAdmin()) {
                    q += " and c.charge_code='" + myapp.getEmpCode() + "'";
                }
            }
        }

        // Every query is limited to the current office code.
        q += " AND s.ocode = " + myapp.getOfcCode();
        q += " group by s.midx,s.orddate,s.ccode,c.comp_alias,s.remarks";
        q += " order by s.orddate,s.midx";
        // The 500-row limit applies inside, before the pay_gb filter. The outer filter can
        // therefore return fewer rows even when more orders match.
        q += " limit 500 ";
        q += ") a";
        q += " WHERE 1=1 ";
        // Only indexes 1 and 2 add a condition. Any other index returns all pay states.
        if(ViewUtil.getEditTextCodeIndex(myapp, mEditTextSearchType, getResources().getStringArray(R.array.find_type_ord)) == 1){
            q += " AND pay_gb <> 'NO_PAY'";
        }else if(ViewUtil.getEditTextCodeIndex(myapp, mEditTextSearchType, getResources().getStringArray(R.array.find_type_ord)) == 2){
            q += " AND pay_gb <> 'ALL'";
        }

        new GetData().execute(q);
    }

    /**
     * Runs the master query off the UI thread and rebuilds the master list from the returned rows.
     */
    private class GetData extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mProgDiag!=null){
                mProgDiag.show();
            }

        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray ja = WebUtil.getJSArraySQL(params[0]);
            return ja;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            // All three lists are cleared first, so a new query also drops the lines of the
            // previously selected order.
            mListSaleOrdMaster.clear();
            mListSaleOrdDetail.clear();
            mListSaleOrdDetail_Orig.clear();
            mMasterAdapter.notifyDataSetChanged();
            mDetailAdapter.notifyDataSetChanged();


            if(jsonArray!=null){
                try {
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonOrder = jsonArray.getJSONObject(i);


                        SaleOrdMaster master = new SaleOrdMaster();
                        // index is a 1-based running number in result order.
                        master.index = i + 1;
                        master.midx = jsonOrder.getInt("midx");
                        master.ccode = jsonOrder.getInt("ccode");
                        master.orddate = jsonOrder.getString("orddate");

                        // The same preference chooses between full name and alias here and in
                        // onActivityResult.
                        if(mSharePref.getBoolean("save_check_cust_name",false))
                            master.custName = jsonOrder.getString("comp_name");
                        else
                            master.custName = jsonOrder.getString("comp_alias");

                        master.remarks = jsonOrder.getString("remarks");
                        master.totalQnt  = jsonOrder.getDouble("cnt1");
                        master.totalWrap  = jsonOrder.getDouble("cnt2");
                        master.totalInComplete  = jsonOrder.getDouble("cnt3");
                        mListSaleOrdMaster.add(master);
                    }
                }catch (Exception e){

                }
                mMasterAdapter.notifyDataSetChanged();
            }else{
                MJToast.Show(getApplicationContext(),"자료가 없습니다.");
            }
            if(mProgDiag!=null&&mProgDiag.isShowing()){
                mProgDiag.dismiss();
            }
        }
    }


    /**
     * Loads the lines of one order and fills both detail lists.
     */
    private class GetDataDetail extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(mProgDiag!=null){
                mProgDiag.show();
            }

        }

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray ja = WebUtil.getJSArraySQL(params[0]);
            return ja;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            mListSaleOrdDetail.clear();
            mListSaleOrdDetail_Orig.clear();

            if(jsonArray!=null){
                try {
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonOrder = jsonArray.getJSONObject(i);

                        SaleOrdDetail master = new SaleOrdDetail();
                        master.empName = jsonOrder.getString("name");
                        master.midx = jsonOrder.getInt("midx");
                        master.seq = jsonOrder.getInt("seq");
                        master.pname = jsonOrder.getString("pname");
                        master.pnorm = jsonOrder.getString("pnorm");
                        master.qnt  = jsonOrder.getDouble("qty");
                        master.code2 = jsonOrder.getString("code2");

                        // wrapState_Orig carries the stored state and is set only for non-zero
                        // values. wrapState restarts at 0 on every load and changes only after a
                        // successful update.
                        int wrapState = jsonOrder.getInt("wrap_state");

                        if(wrapState != 0){
                            master.wrapState_Orig = wrapState;
                        }

                        master.wrapState = 0;

                        mListSaleOrdDetail_Orig.add(master);
                    }

                    // Uses the same filter as UpdateWrapStateDetailList. When the box was checked,
                    // the query already excluded packed lines, so they stay out of the unfiltered
                    // list until the master row is tapped again with the box cleared.
                    for(int i=0;i<mListSaleOrdDetail_Orig.size();i++){

                        if(mCheckBoxNoWrap.isChecked()) {
                            if(mListSaleOrdDetail_Orig.get(i).wrapState_Orig != 1)
                                mListSaleOrdDetail.add(mListSaleOrdDetail_Orig.get(i));
                        }else
                            mListSaleOrdDetail.add(mListSaleOrdDetail_Orig.get(i));
                    }

                }catch (Exception e){

                }
                mDetailAdapter.notifyDataSetChanged();
            }
            if(mProgDiag!=null&&mProgDiag.isShowing()){
                mProgDiag.dismiss();
            }
        }
    }


    /**
     * Tapping a detail row toggles its checked flag. The checked flag decides which lines
     * UpdateWrapState sends.
     */
    AdapterView.OnItemClickListener mListOnClickDetail = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mListSaleOrdDetail.get(position).checked){
                mListSaleOrdDetail.get(position).checked = false;
            }else{
                mListSaleOrdDetail.get(position).checked = true;
            }

            mDetailAdapter.notifyDataSetChanged();
        }
    };



    /**
     * Remembers the tapped position for UpdateWrapState and queries that order's lines.
     */
    AdapterView.OnItemClickListener mListOnClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mListMasterItemPosition = position;

            String q = "SELECT s.*, e.name, p.code2 FROM sale_ord_d AS s";

                      // These inner joins return only lines whose data_updater exists in employees
                      // and whose pcode exists in product_m.
                      q = q + " INNER JOIN employees AS e ON s.data_updater = e.code";
                      q = q + " INNER JOIN product_m AS p on s.pcode = p.code";
                      q = q + " WHERE";
                      q = q + " s.midx = " + mListSaleOrdMaster.get(position).midx;

            // Filters on the server side as well, depending on the checkbox state at the time of
            // the tap.
            if(mCheckBoxNoWrap.isChecked())
                      q = q + " AND s.wrap_state <> 1";
            //Master선택상태 업데이트
            mMasterAdapter.UpdateCheckState(position);

            new GetDataDetail().execute(q);
        }
    };


    /**
     * Parses the chosen button's text by fixed positions: characters 0-3 give the year, 5-6 the
     * month and 8-9 the day. A month of "03" becomes 2, because DatePickerDialog months are
     * zero-based.
     */
    private void callDatePicker() {
        // Open the picker at the date shown on the selected button
        String strDate = "";

        if(mDateButtonType.equals("Date1"))
            strDate = mButtonDate1.getText().toString();
        else if(mDateButtonType.equals("Date2"))
            strDate = mButtonDate2.getText().toString();

            int year = Integer.parseInt(strDate.substring(0,4));
            int month = Integer.parseInt(strDate.substring(5,7));
            month = month - 1;
            int day = Integer.parseInt(strDate.substring(8,10));

            DatePickerDialog datePickerDialog =  new DatePickerDialog(this, mDateSetListener,
                    year,month,day
            );

            datePickerDialog.show();
    }


    // Date Set Listener
    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Adds 1 back to the month and zero-pads each part, giving the same yyyy-MM-dd
                    // shape that Find and callDatePicker read.
                    String changeDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1,
                            dayOfMonth);

                    switch (mDateButtonType) {
                        case "Date1":
                            mButtonDate1.setText(changeDate);
                            break;
                        case "Date2":
                            mButtonDate2.setText(changeDate);
                            break;
                    }
                }
            };


    View.OnClickListener mOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // CheckBoxChangeDate has no case here. Clicking it only changes its checked state,
            // which takes effect at the next Find.
            switch (v.getId()){
                case R.id.CheckBoxNoWrap:
                    UpdateWrapStateDetailList();
                    break;
                case R.id.ButtonWrap:
                    UpdateWrapState("wrap");
                    break;
                case R.id.ButtonInComplete:
                    UpdateWrapState("InComplete");
                    break;
                case R.id.ButtonDate1:
                    mDateButtonType = "Date1";
                    callDatePicker();
                    break;
                case R.id.ButtonDate2:
                    mDateButtonType = "Date2";
                    callDatePicker();
                    break;
                case R.id.ButtonQuery:
                    Find();
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == INTENT_CUSTOMERS && resultCode == RESULT_OK){
            mTblCust = (TblCust) data.getExtras().getParcelable("tblcust");
            // The tag is cleared before setText, so the watcher sees null and returns. Setting the
            // code only after setText keeps the watcher from clearing it, which marks the customer
            // as chosen for Find.
            mEditTextFindCust.setTag(null);
            if(mSharePref.getBoolean("save_check_cust_name",false))
                mEditTextFindCust.setText(mTblCust.compname);
            else
                mEditTextFindCust.setText(mTblCust.compalias);
            mEditTextFindCust.setTag(mTblCust.code);
        }
    }
}
