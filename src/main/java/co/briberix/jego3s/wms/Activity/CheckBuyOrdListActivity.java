/*
 * Lists purchase orders for either inspection or loading, filtered by order date, delivery date or
 * order number, and optionally by a customer chosen in a separate search screen. The filter mode
 * comes from radio buttons whose choice is kept in default shared preferences; the dates come from
 * buttons, and the number and customer from text boxes. GetBuy_M_Data runs two SQL queries through
 * WebUtil: the first gives the matching order numbers and the second the detail rows. Those rows
 * are then folded into one summary entry per order, with counts of uninspected, inspected and
 * loaded lines. Tapping a summary opens CheckBuyOrdActivity, and the list is queried again when
 * that screen reports an update.
 */
package co.briberix.jego3s.wms.Activity;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.wms.Adapter.CheckBuyOrdListAdapter;
import co.briberix.jego3s.wms.Data.WMS_Buy_ord_m;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 발주 목록 엑티비티
 */
public class CheckBuyOrdListActivity extends Jego3SAppCompatActivity {
    /**
     * 변수 선언부
     */
    private MyApp myapp;
    /**
     * Default preferences hold the chosen filter mode under wmsBuyOrdListActDatePosition and the
     * save_check_cust_name display option.
     */
    private SharedPreferences mSharePref;

    /**
     * Holds one summary entry per order and is rebuilt in place by each query; the adapter is
     * given this same list object in InitView, and onItemClick indexes into it.
     */
    private ArrayList<WMS_Buy_ord_m> mListBuyOrd_M = new ArrayList<WMS_Buy_ord_m>();
    private CheckBuyOrdListAdapter mListAdapter;

    /**
     * Set to "Start" or "Finish" just before the date dialog opens, so callDatePicker and
     * mDateSetListener know which button to read and write; any other value leaves both buttons
     * untouched.
     */
    private String mDateClickType = "";  // 클릭한 Date 종류
    /**
     * Last customer picked in the search screen; its code is also stored as the tag of
     * EditTextCustomers, which is what the query filter reads.
     */
    private TblCust mTblCust;

    /**
     * Request codes that tell the two child screens apart in onActivityResult.
     */
    private final int ACT_FIND_CUST = 0; // 거래처 검색
    private final int ACT_CHECK_BUY = 1; // 발주 검수
    /**
     * Either "check" or "load". "load" adds a check_state > 0 condition to the first query and
     * changes the toolbar title; the value is also passed on to the detail screen.
     */
    private String ActivityType = "check"; // 엑티비티 타입

    /**
     * UI 선언부
     */
    private ImageView mBluetoothStatus;
    private Toolbar mTopToolbar;

    private RadioButton RadioOrdDate; // 주문일자
    private RadioButton RadioDeliveryDate; // 납기일자
    private RadioButton RadioOrdNumber; // 주문번호

    private Button ButtonStartDate; // 시작 날자
    private Button ButtonFinishDate; // 종료 날자
    private EditText EditTextCustomers; // 거래처명
    private ListView ListViewMain; // 메인 ListView
    private Button ButtonQuery; // 조회 버튼
    private EditText EditTextOrdNumber; // 주문번호
    private RelativeLayout RelativeLayoutDateParent; // 날자 부모 레이아웃

    /**
     * Setup order matters. InitSetting must set ActivityType before UpdateUI picks the title,
     * InitView must bind the views before UpdateUI fills them, and the first query runs only after
     * the radio buttons and dates are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkbuyordlistlayout);
        myapp = (MyApp)getApplication();

        InitSetting();
        InitView();
        UpdateUI();
        new GetBuy_M_Data().execute();
    }

    /**
     * 설정 관련
     */
    private void InitSetting(){
        Intent callIntent = getIntent();
        // A missing or empty "type" extra falls back to "check", so ActivityType is never null
        // when it is later compared with equals.
        ActivityType = callIntent.getStringExtra("type");
        if( TextUtils.isEmpty(ActivityType) == true)
            ActivityType = "check";
    }

    /**
     * UI 초기화
     */
    private void InitView(){
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mBluetoothStatus = (ImageView)findViewById(R.id.bluetooth_status);
        mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
        RadioOrdDate = (RadioButton)findViewById(R.id.RadioOrdDate);
        RadioDeliveryDate = (RadioButton)findViewById(R.id.RadioDeliveryDate);
        RadioOrdNumber = (RadioButton)findViewById(R.id.RadioOrdNumber);

        ButtonStartDate = (Button)findViewById(R.id.ButtonStartDate);
        ButtonFinishDate = (Button)findViewById(R.id.ButtonFinishDate);
        EditTextCustomers = (EditText)findViewById(R.id.EditTextCustomers);
        ListViewMain = (ListView)findViewById(R.id.ListViewMain);
        ButtonQuery = (Button)findViewById(R.id.ButtonQuery);
        RelativeLayoutDateParent = (RelativeLayout)findViewById(R.id.RelativeLayoutDateParent);
        EditTextOrdNumber = (EditText)findViewById(R.id.EditTextOrdNumber);

        //리스트 앱터 연결
        mListAdapter = new CheckBuyOrdListAdapter(myapp, mListBuyOrd_M, this);
        ListViewMain.setAdapter(mListAdapter);

        //이벤트 연결
        ButtonStartDate.setOnClickListener(mOnClick);
        ButtonFinishDate.setOnClickListener(mOnClick);
        RadioOrdDate.setOnClickListener(mOnClick);
        RadioDeliveryDate.setOnClickListener(mOnClick);
        RadioOrdNumber.setOnClickListener(mOnClick);
        ButtonQuery.setOnClickListener(mOnClick);
        EditTextCustomers.setOnEditorActionListener(mEditorActionListener);
        EditTextCustomers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the text, whether typed or set by code, drops the customer code,
                // so the customer filter applies only while the text still comes from the last
                // pick in the search screen.
                EditTextCustomers.setTag(null);
            }
        });
        // Tapping the right-hand drawable of the customer box opens the customer search without
        // barcode mode.
        EditTextCustomers.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextCustomers) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        //리스트 아이템 클릭
        ListViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight into mListBuyOrd_M. The summary entry and
                // ActivityType go to the detail screen, whose result comes back under
                // ACT_CHECK_BUY.
                Intent intent = new Intent(CheckBuyOrdListActivity.this, CheckBuyOrdActivity.class);
                intent.putExtra("BuyOrd_M",mListBuyOrd_M.get(position) );
                intent.putExtra("type", ActivityType);

                startActivityForResult(intent, ACT_CHECK_BUY);
            }
        });
    }

    /**
     * UI 업데이트용 함수
     */
    private void UpdateUI(){
        Drawable overflowIcon = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
        mTopToolbar.setOverflowIcon(overflowIcon);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);

        //타이틀 업데이트
        if( ActivityType.equals("check") == true){
            mTopToolbar.setTitle(" - 발주검수 리스트");
        }else{
            mTopToolbar.setTitle(" - 발주적재 리스트");
        }

        //날자 버튼
        ButtonStartDate.setText(DateTimeUtil.getToDay());
        ButtonFinishDate.setText(DateTimeUtil.getToDay());

        //날자 선택
        if (mSharePref.getInt("wmsBuyOrdListActDatePosition", 1) == 1) {
            RadioOrdDate.setChecked(true);
        } else if (mSharePref.getInt("wmsBuyOrdListActDatePosition", 1) == 2) {
            RadioDeliveryDate.setChecked(true);
        }else{
            RadioOrdNumber.setChecked(true);
        }
        UpdateRadioButtonUI();
    }

    //버튼 이벤트
    View.OnClickListener mOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Each radio click stores its mode number (1, 2 or 3) with commit, matching the values
            // UpdateUI reads back on the next launch.
            SharedPreferences.Editor editor = mSharePref.edit();
            switch (v.getId()) {
                case R.id.RadioOrdDate:
                    editor.putInt("wmsBuyOrdListActDatePosition", 1);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;

                case R.id.RadioDeliveryDate:
                    editor.putInt("wmsBuyOrdListActDatePosition", 2);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;

                case R.id.RadioOrdNumber:
                    editor.putInt("wmsBuyOrdListActDatePosition", 3);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;

                case R.id.ButtonStartDate:
                    mDateClickType = "Start";
                    callDatePicker();
                    break;

                case R.id.ButtonFinishDate:
                    mDateClickType = "Finish";
                    callDatePicker();
                    break;

                case R.id.ButtonQuery: //데이터 조회
                    // In order-number mode an empty box shows a toast instead of querying; the
                    // date modes query at once with whatever dates are on the buttons.
                    if( RadioOrdNumber.isChecked() == true){
                        if( TextUtils.isEmpty(EditTextOrdNumber.getText().toString()) == false){
                            new GetBuy_M_Data().execute();
                        }else{
                            MJToast.Show(getApplicationContext(), "주문번호가 비었습니다.");
                        }
                    }else{
                        new GetBuy_M_Data().execute();
                    }
                    break;
            }
        }
    };

    /**
     * 라디오 버튼 클릭에 따른 UI 업데이트
     */
    private void UpdateRadioButtonUI(){
        // Date modes show the date range and hide the number box, and order-number mode does the
        // reverse. Only visibility changes: the hidden values stay, and the query ignores them in
        // that mode.
        if( RadioOrdDate.isChecked() == true || RadioDeliveryDate.isChecked() == true ){
            RelativeLayoutDateParent.setVisibility(View.VISIBLE);
            EditTextOrdNumber.setVisibility(View.GONE);
        }else{
            RelativeLayoutDateParent.setVisibility(View.GONE);
            EditTextOrdNumber.setVisibility(View.VISIBLE);
        }
    }

    // 달력 여는 메서드
    private void callDatePicker() {
        // Reads the text of the button named by mDateClickType and splits it at fixed offsets:
        // characters 0–4 give the year, 5–7 the month and 8–10 the day.
        String DateText = "";

        switch (mDateClickType){
            case "Start":
                DateText = ButtonStartDate.getText().toString();
                break;

            case "Finish":
                DateText = ButtonFinishDate.getText().toString();
                break;
        }

        int yy = Integer.parseInt(DateText.substring(0, 4));
        // DatePickerDialog counts months from zero, so month text 03 opens the dialog on index 2.
        int mm = Integer.parseInt(DateText.substring(5, 7)) - 1;
        int dd = Integer.parseInt(DateText.substring(8, 10));
        new DatePickerDialog(this, mDateSetListener, yy, mm, dd).show();
    }

    //달력 클릭 이벤트
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The zero-based month from the dialog is raised by one and padded, so index 2 with
            // day 5 becomes month 03 and day 05. That is the same layout callDatePicker parses and
            // the SQL BETWEEN compares.
            String DateParameter = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            switch (mDateClickType){
                case "Start":
                    ButtonStartDate.setText(DateParameter);
                    break;

                case "Finish":
                    ButtonFinishDate.setText(DateParameter);
                    break;
            }
        }
    };

    /**
     * 엑티비티 넘어갔다가 붙을때
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case ACT_FIND_CUST:
                if( resultCode == Activity.RESULT_OK){
                    // setText fires the TextWatcher, which clears the tag, so the customer code is
                    // stored as the tag only after the text is set. The box shows either the full
                    // company name or the alias, depending on save_check_cust_name.
                    mTblCust = data.getExtras().getParcelable("tblcust");
                    EditTextCustomers.setTag(null);
                    if(mSharePref.getBoolean("save_check_cust_name",false)){
                        EditTextCustomers.setText(mTblCust.compname);
                    }else{
                        EditTextCustomers.setText(mTblCust.compalias);
                    }
                    EditTextCustomers.setTag(mTblCust.code);
                }
                break;

            case ACT_CHECK_BUY: // 발주 검수, 적재로 넘어갔다가 온경우
                if( resultCode == Activity.RESULT_OK){
                    // The list is queried again only when the detail screen returns isUpdate true;
                    // a result without that flag keeps the current list.
                    if( data.getBooleanExtra("isUpdate", false) == true){
                        //데이터 를 한번 더 조회 한다.
                        new GetBuy_M_Data().execute();
                    }
                }
                break;
        }
    }

    /**
     * 입력 완료(에디터 액션) 이벤트
     */
    private TextView.OnEditorActionListener mEditorActionListener  = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Action ids above zero cover any real editor action, such as done or search.
            // Returning false lets the default handling run as well.
            if (actionId > 0) {
                switch (v.getId()) {
                    case R.id.EditTextCustomers: // 거래처 검색
                        startActOnFindCust(false);
                        break;
                }
            }
            return false;
        }
    };

    /**
     * 거래처 액티비티 초기화 및 시작
     */
    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(CheckBuyOrdListActivity.this, CustFindAct.class);
        intent.putExtra("bizmode", 0);
        intent.putExtra("use_barcode", useBarcode);

        // The typed text is passed as a search string only when no customer code is set, that is,
        // when the text was edited since the last pick.
        if (EditTextCustomers.getTag() == null) {
            intent.putExtra("input_str", EditTextCustomers.getText().toString());
        }
        intent.putExtra("get_fulldata", true);
        startActivityForResult(intent,ACT_FIND_CUST);
    }

    /**
     * 발주 데이터 조회
     */
    public class  GetBuy_M_Data extends AsyncTask<Void, Void, JSONArray>{
        /**
         * Order numbers from the first query, in the order that query returns them, decide which
         * summary entries are built and in what order.
         */
        private ArrayList<Integer> listMidx = new ArrayList<>();
        private ProgressDialog sendDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //ProgressDialog 보여준다.
            sendDialog = new ProgressDialog(CheckBuyOrdListActivity.this);
            sendDialog.setCancelable(false);
            sendDialog.setTitle("조회중");
            sendDialog.setMessage("발주 정보를 조회 중 입니다.");
            sendDialog.show();
        }
        @Override
        protected JSONArray doInBackground(Void... voids) {

            // 주문번호는 문자열 리터럴로 이스케이프해서 넣는다.
            String ordNumberLiteral = "'" + EditTextOrdNumber.getText().toString().replace("\\", "\\\\").replace("'", "''") + "'";

            // The first query groups by b.midx so each matching order appears once; the check
            // columns are selected, but only midx is read below.
            String buf = "SELECT b.midx, IFNULL(ck.check_state, 0) AS check_state, IFNULL(ck.qty, 0) AS check_qty";
            buf += " FROM buy_ord_m AS b";
            buf += " INNER JOIN buy_ord_d AS bd ON b.midx = bd.midx";
            buf += " INNER JOIN customers AS c ON b.ccode = c.code";
            buf += " LEFT JOIN buy_ord_check AS ck ON bd.check_code = ck.midx";

            //주문일자,납기일자, 거래처, 주문 번호로 구분시켜야 한다.
            //주문일자
            if (RadioOrdDate.isChecked() == true){
                buf += " WHERE b.orddate BETWEEN '" + ButtonStartDate.getText().toString() + "' AND '" + ButtonFinishDate.getText().toString() + "' ";

                //Load인 경우 check_state = 1 이상인것만 검색해야한다.
                if( ActivityType.equals("load") == true){
                    buf += " AND ck.check_state > 0";
                }

                //납기일자
            }else if( RadioDeliveryDate.isChecked() == true){
                buf += " WHERE b.deliverydate BETWEEN '" + ButtonStartDate.getText().toString() + "' AND '" + ButtonFinishDate.getText().toString() + "' ";

                //Load인 경우 check_state = 1 이상인것만 검색해야한다.
                if( ActivityType.equals("load") == true){
                    buf += " AND ck.check_state > 0";
                }
            //주문번호
            }else{
                // With an empty order number in check mode no WHERE is added and every order is
                // listed. This can happen on the first query from onCreate, because only the query
                // button refuses an empty number.
                if( TextUtils.isEmpty(EditTextOrdNumber.getText().toString()) == false){
                    buf += " WHERE b.midx = " + ordNumberLiteral;

                    //Load인 경우 check_state = 1 이상인것만 검색해야한다.
                    if( ActivityType.equals("load") == true){
                        buf += " AND ck.check_state > 0";
                    }

                }else{
                    //Load인 경우 check_state = 1 이상인것만 검색해야한다.
                    if( ActivityType.equals("load") == true){
                        buf += " WHERE ck.check_state > 0";
                    }
                }
            }

            //거래처 필터링
            if ((RadioOrdDate.isChecked() == true || RadioDeliveryDate.isChecked() == true) &&
                    (TextUtils.isEmpty(EditTextCustomers.getText().toString()) == false) && EditTextCustomers.getTag() != null) {
                buf += " AND ";
                buf += " b.ccode = " + EditTextCustomers.getTag();
            }

            buf += " GROUP BY b.midx";

            // ORDER BY b.midx DESC puts the highest order numbers first, and that order becomes
            // the display order of the summaries.
            JSONArray jsTemp = WebUtil.getJSArraySQL(buf + " ORDER BY b.midx DESC, bd.seq");

            // 전체 검색인조건과, 완료 된 갯수를 위해
            if( jsTemp != null){
                try{
                    // Only midx is collected. A JSON error stops the loop silently and keeps the
                    // numbers read so far.
                    for(int i=0; i< jsTemp.length(); i++){
                        JSONObject jsObject = jsTemp.getJSONObject(i);

                        //발주번호 별을 위해
                        listMidx.add(jsObject.getInt("midx"));
                    }
                }catch(Exception e){}
            }

            // The second query returns one row per detail line and has no GROUP BY. It leaves out
            // the load-mode condition, so a listed order keeps all its lines; lines with no check
            // row get state 0 through IFNULL.
            buf = "SELECT b.midx, b.orddate, b.deliverydate, b.ccode, c.comp_name, c.comp_alias, bd.pname, IFNULL(ck.check_state, 0) AS check_state, IFNULL(ck.qty, 0) AS check_qty";
            buf += " FROM buy_ord_m AS b";
            buf += " INNER JOIN buy_ord_d AS bd ON b.midx = bd.midx";
            buf += " INNER JOIN customers AS c ON b.ccode = c.code";
            buf += " LEFT JOIN buy_ord_check AS ck ON bd.check_code = ck.midx";

            //주문일자,납기일자, 거래처, 주문 번호로 구분시켜야 한다.
            //주문일자
            if (RadioOrdDate.isChecked() == true){
                buf += " WHERE b.orddate BETWEEN '" + ButtonStartDate.getText().toString() + "' AND '" + ButtonFinishDate.getText().toString() + "' ";

                //납기일자
            }else if( RadioDeliveryDate.isChecked() == true){
                buf += " WHERE b.deliverydate BETWEEN '" + ButtonStartDate.getText().toString() + "' AND '" + ButtonFinishDate.getText().toString() + "' ";

                //주문번호
            }else{
                if( TextUtils.isEmpty(EditTextOrdNumber.getText().toString()) == false){
                    buf += " WHERE b.midx = " + ordNumberLiteral;
                }
            }

            //거래처 필터링
            if ((RadioOrdDate.isChecked() == true || RadioDeliveryDate.isChecked() == true) &&
                    (TextUtils.isEmpty(EditTextCustomers.getText().toString()) == false) && EditTextCustomers.getTag() != null) {
                buf += " AND ";
                buf += " b.ccode = " + EditTextCustomers.getTag();
            }

            //orderby를 한다. 순번으로
            return WebUtil.getJSArraySQL(buf + " ORDER BY b.midx DESC, bd.seq");
        }

        @Override
        protected void onPostExecute(JSONArray jsBuyOrdM) {
            super.onPostExecute(jsBuyOrdM);

            ArrayList<WMS_Buy_ord_m> listBuy_m = new ArrayList<>();
            ArrayList<WMS_Buy_ord_m> listTemp = new ArrayList<>();

            // The shared list is emptied first, so a null result leaves it empty, and a parse
            // error keeps only the summaries added before the error.
            mListBuyOrd_M.clear();

            //다이얼로그 닫기
            if( sendDialog != null)
                sendDialog.dismiss();

            //전체 데이터가 저장된 json을 분리시킨다.
            if( jsBuyOrdM != null){
                try{
                    // Each detail row becomes one WMS_Buy_ord_m. The customer name is taken from
                    // the alias, not the full company name.
                    for(int i=0; i< jsBuyOrdM.length(); i++){
                        JSONObject jsObject = jsBuyOrdM.getJSONObject(i);

                        WMS_Buy_ord_m temp = new WMS_Buy_ord_m();
                        temp.midx = jsObject.getInt("midx");
                        temp.orddate = jsObject.getString("orddate");
                        temp.deliverydate = jsObject.getString("deliverydate");
                        temp.ccode = jsObject.getInt("ccode");
                        temp.customerName = jsObject.getString("comp_alias");
                        temp.pname = jsObject.getString("pname");
                        temp.check_state = jsObject.getInt("check_state");
                        temp.check_qty = jsObject.getDouble("check_qty");

                        listBuy_m.add(temp);
                    }

                    //전체 발주번호 가 들어있다.
                    if( listMidx.size() > 0){
                        for(int midx : listMidx){
                            listTemp.clear();

                            //발주번호를 그루핑한다.
                            listTemp = WMS_Buy_ord_m.groupByMidx(listBuy_m, midx);

                            String title = "";
                            // A single line shows its product name; several lines show the first
                            // name plus the count of the others, so three lines give the first
                            // name, " 외 " and "2건".
                            if( listTemp.size() == 1){
                                title = listTemp.get(0).pname;
                            }else{
                                title = listTemp.get(0).pname + " 외 " + (listTemp.size() - 1) + "건";
                            }

                            //제일 처음 객체를 기준으로 집계를 작온한다.
                            WMS_Buy_ord_m groupData = new WMS_Buy_ord_m();
                            groupData.midx = midx;
                            groupData.orddate = listTemp.get(0).orddate;
                            groupData.deliverydate = listTemp.get(0).deliverydate;
                            groupData.ccode = listTemp.get(0).ccode;
                            groupData.customerName = listTemp.get(0).customerName;
                            groupData.pname = title;
                            groupData.total = listTemp.size();

                            //진행 갯수 카운팅
                            int count_check = 0; // 체크갯수
                            int count_load = 0; // 적재 갯수
                            int count_no = 0; // 검수 안된 갯수
                            for(WMS_Buy_ord_m temp : listTemp){
                                if( temp.check_state == 0){ //검수 안됨
                                    ++count_no;
                                }else if( temp.check_state == 1){ // 1은 검수
                                    ++count_check;
                                }else if( temp.check_state == 2){ // 2는 적재
                                    ++count_load;
                                }
                            }

                            groupData.count_check = count_check;
                            groupData.count_load = count_load;
                            groupData.count_noCheck = count_no;
                            // This overwrites the line count set above with the sum of the three
                            // counts, so lines in an unknown state drop out of the total. States
                            // 0, 1, 1, 2 give a total of 4: one uninspected, two inspected and one
                            // loaded.
                            groupData.total = count_check + count_load + count_no;

                            mListBuyOrd_M.add(groupData);
                        }
                    }
                }catch(Exception e){}
            }

            //어답터 적용
            mListAdapter.notifyDataSetChanged();

            //적용 후 자료가 0건이면 알려줘야 한다.
            if( mListBuyOrd_M.size() == 0){
                MJToast.Show(getApplicationContext(), "검색 된 자료가 없습니다.");
            }
        }
    }
}
