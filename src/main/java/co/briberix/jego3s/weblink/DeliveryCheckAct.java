/*
 * Lists sale orders for delivery checking, filtered by order-date range, order state, delivery
 * driver and product category. Each query is built as SQL text and sent through WebUtil on an
 * AsyncTask. The query button copies the date buttons and spinner position into fields, and
 * LoadData reads those fields together with mProgressState and mDriver to refill the list that the
 * adapter wraps. Tapping a row opens the detail-check screen; when it returns OK, CheckData
 * compares checked and total detail lines, and if they match, UpdateOrdState changes the order
 * state before the list reloads.
 */
package co.briberix.jego3s.weblink;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.PClass;
import co.briberix.jego3s.EmpFindAct;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryCheckAct extends Jego3SAppCompatActivity {
    // Data
    private ArrayList<SaleOrd_M> mArrayListSaleOrd_M = new ArrayList<>();
    /**
     * Holds "Start" or "Finish", set by mOnClick before callDatePicker, so the picker and
     * mDateSetListener both know which date button to read and write.
     */
    private String mDateClickType = "";
    /**
     * Category entries from MyApp; entry i matches spinner position i+1 because the spinner has an
     * extra first entry.
     */
    private List<PClass> mArrayListPClass = new ArrayList<>();
    private ArrayList<String> mArrayListPClassSpinner;
    private ProgressDialog mProgDiag;
    /**
     * Copied from the button texts only when the query button is pressed, so reloads triggered
     * from onActivityResult reuse the last queried range even if the buttons were changed since.
     */
    private String mStartDate = "", mFinishDate = "";
    /**
     * Spinner position captured at query time; 0 means no category filter, and any other value
     * indexes mArrayListPClass at position minus one.
     */
    private int mSpinnerPosition = 0;
    private SharedPreferences mSharePref;
    private String mGetDriverCode = "";
    /**
     * Stays null until a driver radio or an employee search result sets it; LoadData treats null
     * or code -1 as no driver filter. Typing in EditTextDriver alone does not change it.
     */
    private DriverData mDriver = null;
    private MyApp myapp;
    // View
    private Button ButtonStartDate, ButtonFinishDate, ButtonQuery;
    private Spinner SpinnerType;
    private ListView ListViewMain;
    private ArrayAdapter mArrayAdapterType;
    private Toolbar mTopToolbar;
    private RadioGroup RadioGroupAll, RadioGroupUser;
    private RadioButton RadioAll, RadioRequest, RadioReceipt,RadioDelivery;
    // Adt
    private DeliveryCheckAdt mDeliveryCheckAdt = null;

    private EditText EditTextDriver;

    // 액티비티 요청 코드
    private final int RESULT_DETAILCHECK = 0, ACT_FIND_EMP = 1;
    /**
     * Order-state filter: 99 means every state, while 0, 1 and 2 are put directly into the query
     * as the ordstate value.
     */
    private int mProgressState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliverycheckactlayout);
        // Instance
        myapp = (MyApp)getApplication();

        // InitView must run first, because UpdateUI dereferences the views and mSharePref that it
        // assigns.
        InitView();
        UpdateUI();
    }

    /* 각종 인스턴스 초기화 */
    private void InitView() {
        ButtonStartDate = (Button) findViewById(R.id.ButtonStartDate);
        ButtonFinishDate = (Button) findViewById(R.id.ButtonFinishDate);
        SpinnerType = (Spinner) findViewById(R.id.SpinnerType);
        ListViewMain = (ListView) findViewById(R.id.ListViewMain);
        ButtonQuery = (Button) findViewById(R.id.ButtonQuery);
        EditTextDriver = (EditText) findViewById(R.id.EditTextDriver);
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        RadioGroupAll = (RadioGroup) findViewById(R.id.RadioGroupAll);
        RadioAll = (RadioButton) findViewById(R.id.RadioAll);
        RadioRequest = (RadioButton) findViewById(R.id.RadioRequest);
        RadioReceipt = (RadioButton) findViewById(R.id.RadioReceipt);
        RadioDelivery=(RadioButton)findViewById(R.id.RadioDelivery);
        RadioGroupUser=(RadioGroup)findViewById(R.id.RadioGroupUser);
        // Created once here; LoadData shows it before each query and dismisses it when results
        // arrive.
        mProgDiag= ViewUtil.getProgDialog(this);
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    /*화면 UI */
    private void UpdateUI(){
        // The initial range runs from DateTimeUtil.getDay(-1) to today; callDatePicker later reads
        // these texts by fixed character positions, so they need the yyyy-MM-dd layout.
        ButtonStartDate.setText(DateTimeUtil.getDay(-1));
        ButtonFinishDate.setText(DateTimeUtil.getToDay());

        final Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar) ;
        Drawable drawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
        actionBar.setOverflowIcon(drawable);

        mTopToolbar.setOverflowIcon(drawable);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - 배송검수");

        // The first run has no saved value, so the default of 99 checks the All radio.
        mProgressState=mSharePref.getInt("weblink_DeliveryCheck_Radio_Position",99);

        // These radios are checked before the group listener is attached further down, so
        // restoring the saved state does not write it back to preferences.
        switch (mProgressState){
            case 99:RadioAll.setChecked(true);
                    break;
            case 0:RadioRequest.setChecked(true);
                   break;
            case 1:RadioReceipt.setChecked(true);
                   break;
            case 2:RadioDelivery.setChecked(true);
                   break;
        }

        // Tapping the right-hand drawable opens the employee search, passing the current text as a
        // code search; the result returns under ACT_FIND_EMP.
        EditTextDriver.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextDriver) {
            @Override
            public boolean onDrawableClick() {
                try {
                    Intent act_Intent = new Intent(DeliveryCheckAct.this,EmpFindAct.class);
                    act_Intent.putExtra("EmpText",EditTextDriver.getText().toString());
                    act_Intent.putExtra("SearchType","code");
                    startActivityForResult(act_Intent,ACT_FIND_EMP);
                }catch (Exception e){}

                return true;
            }
        });

        EditTextDriver.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent response) {
                final boolean isEnterKey = response != null && response.getKeyCode() == KeyEvent.KEYCODE_ENTER;

                if (isEnterKey && response.getAction() == KeyEvent.ACTION_DOWN) {
                }
                else if (isEnterKey && response.getAction() == KeyEvent.ACTION_MULTIPLE) {
                }
                // The second parameter is the editor action id, so any positive action (for
                // example IME_ACTION_DONE, 6) opens the employee search; returning false leaves
                // default handling in place.
                if (keyCode>0){
                    switch (view.getId()) {
                        case R.id.EditTextDriver:
                            try {
                                Intent act_Intent = new Intent(DeliveryCheckAct.this,EmpFindAct.class);
                                act_Intent.putExtra("EmpText",EditTextDriver.getText().toString());
                                act_Intent.putExtra("SearchType","code");
                                startActivityForResult(act_Intent,ACT_FIND_EMP);
                            }catch (Exception e){
                                MJToast.Show(getApplicationContext(),"해당 배송담당이 없습니다.");
                            }
                            break;
                    }
                }

                return false;
            }
        });

        // SpinnerView Data
        try
        {
            // The new list is replaced straight away by MyApp's list; if that call or the loop
            // throws, the spinner gets no adapter and the catch swallows the error.
            mArrayListPClass = new ArrayList<>();
            mArrayListPClass= myapp.getPClassBig();

            mArrayListPClassSpinner =new ArrayList<>();
            // Position 0 stands for no category filter, which shifts every real category up by one
            // position.
            mArrayListPClassSpinner.add("전체");
            for (int i = 0; i < mArrayListPClass.size(); i++) {
                mArrayListPClassSpinner.add(mArrayListPClass.get(i).Name);
            }

            mArrayAdapterType = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item ,mArrayListPClassSpinner);
            SpinnerType.setAdapter(mArrayAdapterType);
        }catch (Exception e){}

        // The adapter receives the same list object that LoadData later refills.
        mDeliveryCheckAdt = new DeliveryCheckAdt(this, mArrayListSaleOrd_M);
        ListViewMain.setAdapter(mDeliveryCheckAdt);

        /* 리스트뷰 선택 리스너 */
        ListViewMain.setOnItemClickListener(mItemClick);

        // Only records and persists the chosen state; the list is not reloaded until the next
        // query or detail-check return.
        RadioGroupAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                SharedPreferences.Editor EDT = mSharePref.edit();
                switch (radioId){
                    case R.id.RadioAll:mProgressState=99;
                        break;
                    case R.id.RadioRequest:mProgressState=0;
                        break;
                    case R.id.RadioReceipt:mProgressState=1;
                        break;
                    case R.id.RadioDelivery:mProgressState=2;
                        break;
                }

                EDT.putInt("weblink_DeliveryCheck_Radio_Position", mProgressState);
                // commit writes the preference synchronously, so the choice is saved before the
                // next launch reads it in UpdateUI.
                EDT.commit();
            }
        });



        // Preset driver choices: Radio0 clears the filter with code -1, while the other two set
        // fixed codes. Each choice replaces mDriver and shows its name in the edit text.
        RadioGroupUser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                mDriver=new DriverData();
                switch (radioId){
                    case R.id.Radio0:mDriver.code=-1;
                        mDriver.name="";
                        break;
                    case R.id.Radio1:mDriver.code=4;
                        mDriver.name="방문";
                        break;
                    case R.id.Radio2:mDriver.code=3;
                        mDriver.name="시장";
                        break;
                }
                EditTextDriver.setText(mDriver.name);
            }
        });
    }

    public void mOnClick(View view) {
        switch (view.getId()){
            case R.id.ButtonQuery:
                        // Snapshot the filters now; LoadData and the row-click handler read these
                        // fields rather than the live widgets.
                        mStartDate=ButtonStartDate.getText().toString();
                        mFinishDate=ButtonFinishDate.getText().toString();
                        mSpinnerPosition=SpinnerType.getSelectedItemPosition();
                        new LoadData().execute();
                        break;
            case R.id.ButtonStartDate:
                        mDateClickType="Start";
                        callDatePicker();
                        break;
            case R.id.ButtonFinishDate:
                        mDateClickType="Finish";
                        callDatePicker();
                        break;
        }
    }


    /* 주문서검수 리스트뷰 클릭 리스너( 주문서 내역검수 STEP1 ) */
    AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Every extra comes from the row at the clicked position, which matches
            // mArrayListSaleOrd_M because the adapter shows that list in order.
            Intent intent_DetailCheck=new Intent(DeliveryCheckAct.this,DeliveryCheckDetailAct.class);
            intent_DetailCheck.putExtra("midx",mArrayListSaleOrd_M.get(position).midx);
            intent_DetailCheck.putExtra("DriverCode",mArrayListSaleOrd_M.get(position).driverCode);
            intent_DetailCheck.putExtra("DriverName",mArrayListSaleOrd_M.get(position).driverName);
            intent_DetailCheck.putExtra("compname",mArrayListSaleOrd_M.get(position).compName);
            intent_DetailCheck.putExtra("compcode",mArrayListSaleOrd_M.get(position).ccode);
            intent_DetailCheck.putExtra("route",mArrayListSaleOrd_M.get(position).route);

            // The position captured at query time is used, so the FullPath matches the categories
            // the list was loaded with; for example, position 3 reads mArrayListPClass index 2.
            if(mSpinnerPosition==0){
                intent_DetailCheck.putExtra("FullPath","");
            }else{
                intent_DetailCheck.putExtra("FullPath",mArrayListPClass.get(mSpinnerPosition-1).FullPath);
            }

            intent_DetailCheck.putExtra("remarks",mArrayListSaleOrd_M.get(position).remarks);

            startActivityForResult(intent_DetailCheck,RESULT_DETAILCHECK);
        }
    };

    /* 시작, 종료버튼 DatePiker */
    private void callDatePicker() {
        // 초기 날짜 설정
        String orddate = "";

        // mOnClick always sets mDateClickType before this call, so one of the two cases fills
        // orddate.
        switch (mDateClickType){
            case "Start":orddate = ButtonStartDate.getText().toString();
                break;
            case "Finish":orddate = ButtonFinishDate.getText().toString();
                break;
        }



        // Text such as yyyy-MM-dd is split by fixed positions: characters 0–3 give the year, 5–6
        // the month and 8–9 the day. The month is reduced by one because DatePickerDialog months
        // start at zero.
        int year = Integer.parseInt(orddate.substring(0, 4));
        int month = Integer.parseInt(orddate.substring(5, 7)) - 1;
        int day = Integer.parseInt(orddate.substring(8, 10));

        // DatePicker 대화상자를 띄운다.
        new DatePickerDialog(this, mDateSetListener, year, month, day).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case RESULT_DETAILCHECK:
                    if(resultCode== Activity.RESULT_OK){
                        // If the detail screen returns no midx, the default of -1 skips the
                        // completion check and the list simply reloads.
                        final int getMidx=data.getIntExtra("midx",-1);

                        if(getMidx != -1){
                            new CheckData(){
                                @Override
                                protected void onPostExecute(JSONArray jsarray) {
                                    try {
                                        if(jsarray!=null){

                                            List<Integer> list = new ArrayList<>();
                                            for (int i=0;i<jsarray.length();i++){
                                                JSONObject JO=jsarray.getJSONObject(i);
                                                list.add(JO.getInt("cnt"));
                                            }

                                            // The first row holds the count of checked lines and
                                            // the second the total; with 5 and 5 the order is
                                            // treated as fully checked. equals compares values,
                                            // whereas == on Integer objects compares references
                                            // outside the small cached range.
                                            if(list.get(0).equals(list.get(1))){
                                                // Only the widget is reset; mSpinnerPosition keeps
                                                // its query-time value, so the reload below still
                                                // uses the earlier category filter.
                                                SpinnerType.setSelection(0);
                                                new UpdateOrdState(){
                                                    @Override
                                                    protected void onPostExecute(String result) {
                                                        if(result==null || !result.startsWith("[ok]")){
                                                            MJToast.Show(getApplicationContext(),"주문상태 변경에 실패하였습니다.");
                                                        }
                                                        // The list reloads whether or not the update
                                                        // succeeded, after any failure toast.
                                                        new LoadData().execute();
                                                    }
                                                }.execute(getMidx);
                                                // Returning here skips the reload at the end, so the
                                                // list loads once, after the update finishes.
                                                return;
                                            }

                                        }else{
                                            MJToast.Show(getApplicationContext(),"검수 상태를 확인하지 못했습니다.");
                                        }

                                    }catch (Exception e){
                                        MJToast.Show(getApplicationContext(),"검수 상태를 확인하지 못했습니다.");
                                    }
                                    // Reached when the counts differ, the result is null or
                                    // parsing throws.
                                    new LoadData().execute();
                                }
                            }.execute(getMidx);
                        }else{
                            new LoadData().execute();
                        }
                    }
                break;

            case ACT_FIND_EMP:
                if(resultCode== Activity.RESULT_OK){
                    mDriver=new DriverData();
                    String getCode=data.getStringExtra("code");
                    // A missing or empty code becomes -1, which the code below treats as no driver
                    // found.
                    if(TextUtils.isEmpty(getCode)){ mDriver.code=-1;}
                    else{ mDriver.code=Integer.parseInt(getCode); }
                    mDriver.name=data.getStringExtra("Name");

                    // On -1 only a toast appears and the text is left as it was, but mDriver has
                    // already been replaced, so LoadData drops the driver filter.
                    if(mDriver.code!=-1){
                        EditTextDriver.setText(mDriver.name);
                    }else{
                        MJToast.Show(getApplicationContext(),"해당 배송담당이 없습니다.");
                    }
                }
                break;
        }
    }

    /* 검수완료, 미완료 체크 */
    public class CheckData extends AsyncTask<Integer, String, JSONArray> {
        @Override
        protected JSONArray doInBackground(Integer... params) {
            String SQL="";
            // Returns two single-row counts, in this order: the detail lines of the order with
            // check_suc = 1, then all detail lines of the order.
            SQL+="SELECT COUNT(*) AS cnt FROM sale_ord_d AS s";
            SQL+=" WHERE";
            SQL+=" s.midx = "+params[0]+" AND";
            SQL+=" s.check_suc = 1";
            SQL+=" UNION ALL";
            SQL+=" SELECT COUNT(*) AS cnt FROM sale_ord_d AS s";
            SQL+=" WHERE";
            SQL+=" s.midx = "+params[0];
            JSONArray JA= WebUtil.getJSArraySQL(SQL);
            return JA;
        }
    }

    /* 주문서 상태 업데이트 */
    public class UpdateOrdState extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String SQL="";
            SQL+="UPDATE sale_ord_m AS s";
            SQL+=" SET";
            // State 2 is the value the RadioDelivery filter selects, so after this update the
            // order appears under that radio.
            SQL+=" s.ordstate = 2";
            SQL+=" WHERE";
            SQL+=" s.midx = "+params[0];
            // Returns the server's response text; the caller counts only a result starting with
            // "[ok]" as success.
            return WebUtil.getSqlExec(SQL);
        }
    }

    public class LoadData extends AsyncTask<Void, String, JSONArray> {
        /* 조회 전 진행 다이얼로그 표시 */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole query.
            mProgDiag.show();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            String SQL="";
            SQL+="SELECT s.midx, s.orddate, s.deliverydate, s.route, s.ordstate, s.ccode, c.comp_name, c.comp_alias, s.ocode, s.charge_code_delivery, e.name as dirvername, s.remarks, s.gcode,";
            // After GROUP BY s.midx, tot_amt sums the order's detail amounts and count tallies its
            // lines with check_suc = 0. Because every join is an inner join, an order is dropped
            // if any joined customer, product, category or employee row is missing.
            SQL+=" SUM(sd.tot_amt) AS tot_amt, COUNT(case when sd.check_suc = 0 then 1 end) AS count, e2.name as userName, s.data_created FROM sale_ord_m AS s";
            SQL+=" INNER JOIN customers AS c ON s.ccode = c.code";
            SQL+=" INNER JOIN sale_ord_d AS sd ON sd.midx = s.midx";
            SQL+=" INNER JOIN product_m AS p ON sd.pcode = p.code";
            SQL+=" INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            SQL+=" INNER JOIN employees AS e ON s.charge_code_delivery = e.code";
            SQL+=" INNER JOIN employees AS e2 ON sd.data_creator = e2.code";
            // The dates are the button texts captured at query time and are compared as yyyy-MM-dd
            // strings.
            SQL+=" WHERE s.orddate BETWEEN '"+mStartDate+"' AND '"+mFinishDate+"'";

            if(mProgressState!=99){
                SQL+=" AND s.ordstate = "+mProgressState;
            }

            if(mDriver!=null){
                if (mDriver.code !=-1){
                    SQL+=" AND s.charge_code_delivery = "+mDriver.code;
                }
            }

            // Only the first three characters of the chosen FullPath are used as a prefix on
            // pc.code2; a FullPath beginning "ABC" becomes LIKE 'ABC%'.
            if(mSpinnerPosition>0){ SQL+=" AND pc.code2 LIKE '"+mArrayListPClass.get(mSpinnerPosition-1).FullPath.substring(0,3)+"%'";}
            SQL+=" GROUP BY s.midx";
            SQL+=" ORDER BY s.midx";


            return WebUtil.getJSArraySQL(SQL);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (mProgDiag != null){
                mProgDiag.dismiss();
            }
            // mArrayList 초기화
            try {
                // The list is cleared even when result is null, so a failed fetch empties the list
                // and shows the empty-list toast.
                mArrayListSaleOrd_M.clear();
                if(result!=null) {
                    for (int i = 0; i < result.length(); i++) {
                        SaleOrd_M mSaleOrd_M=new SaleOrd_M();
                        // optInt yields 0 for a missing field, while getString throws; a throw
                        // ends the loop in the catch, keeping the rows parsed so far.
                        mSaleOrd_M.midx = result.getJSONObject(i).optInt("midx");
                        mSaleOrd_M.ordDate = result.getJSONObject(i).getString("orddate");
                        mSaleOrd_M.deliverydate = result.getJSONObject(i).getString("deliverydate");
                        mSaleOrd_M.route = result.getJSONObject(i).optInt("route");
                        mSaleOrd_M.ordstate = result.getJSONObject(i).optInt("ordstate");
                        mSaleOrd_M.ccode = result.getJSONObject(i).optInt("ccode");
                        mSaleOrd_M.compName = result.getJSONObject(i).getString("comp_name");
                        mSaleOrd_M.compAlias = result.getJSONObject(i).getString("comp_alias");
                        mSaleOrd_M.ocode = result.getJSONObject(i).optInt("ocode");
                        mSaleOrd_M.charge_code = result.getJSONObject(i).optInt("charge_code_delivery");
                        mSaleOrd_M.remarks=result.getJSONObject(i).getString("remarks");
                        mSaleOrd_M.gcode = result.getJSONObject(i).optInt("gcode");
                        mSaleOrd_M.tot_amt = result.getJSONObject(i).optDouble("tot_amt", 0);
                        mSaleOrd_M.count= result.getJSONObject(i).optInt("count");
                        // Read from the same column as charge_code; this is the value the row
                        // click passes on as DriverCode.
                        mSaleOrd_M.driverCode= result.getJSONObject(i).optInt("charge_code_delivery");
                        mSaleOrd_M.driverName= result.getJSONObject(i).getString("dirvername");
                        mSaleOrd_M.userName= result.getJSONObject(i).getString("userName");
                        mSaleOrd_M.dataCreated= result.getJSONObject(i).getString("data_created");

                        mArrayListSaleOrd_M.add(mSaleOrd_M);

                    }
                }
            }catch (Exception e){}

            // Adt 갱신
            mDeliveryCheckAdt.notifyDataSetChanged();
            // Runs after notifyDataSetChanged, so the empty list is already on screen when the
            // toast appears.
            if (mArrayListSaleOrd_M.size() == 0){MJToast.Show(getApplicationContext(),"검수할 내역이 없습니다.");}
        }
    }

    /* DatePicker 대화상자에서 날짜가 선택되었을 때 호출되는 리스너 */
    private DatePickerDialog.OnDateSetListener mDateSetListener =  new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear starts at zero, hence +1; zero padding produces the fixed-width text
            // that callDatePicker parses back.
            String date = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);

            switch (mDateClickType){
                case "Start": ButtonStartDate.setText(date);
                    break;
                case "Finish": ButtonFinishDate.setText(date);
                    break;
            }
        }

    };

    /**
     * Looks up one employee by the numeric code typed in EditTextDriver and returns its code and
     * name, or null when the query returns nothing or any step fails.
     */
    public class GetDriverTask extends AsyncTask<Void, String, DriverData> {
        @Override
        protected DriverData doInBackground(Void... arg0) {
            DriverData item=new DriverData();
            String SQL="";
            try {
                SQL = "SELECT * FROM employees AS a WHERE a.code = " + Integer.parseInt(EditTextDriver.getText().toString().trim());
            }catch (Exception e){}

            try {
                JSONArray jsarray = WebUtil.getJSArraySQL(SQL);

                // Only the first row is read; an empty array throws at getJSONObject(0), and the
                // catch below turns that into null.
                if(jsarray!=null)
                {
                    item.code=jsarray.getJSONObject(0).getInt("code");
                    item.name=jsarray.getJSONObject(0).getString("name");
                }else{
                    item=null;
                }

            }catch (Exception e){item=null;}
            return item;
        }
    }
}
