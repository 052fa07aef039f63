/*
 * Lists sales orders for a warehouse picking or packing screen, filtered by order date, delivery
 * date or order number, and opens an order's detail screen when a row is tapped. Filter widgets
 * feed a background task that runs two server queries: one returns the ordered list of order ids,
 * the other returns every item line. The task then folds the lines into one summary row per order,
 * with item counts per check state. The chosen filter mode is kept in shared preferences, and the
 * list is reloaded whenever the detail screen reports an update.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.wms.Adapter.CheckSaleOrdListAdapter;
import co.briberix.jego3s.wms.Data.WMS_Sale_ord_m;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The screen mode comes from the "type" intent extra; any value other than "picking" shows the
 * packing title and adds the packing filter to the queries.
 */
public class CheckSaleOrdListActivity extends Jego3SAppCompatActivity {
    // 변수
    private String ActivityType = "picking"; //picking, packing
    /**
     * Summary rows shown by mAdapter, one per order; the adapter holds this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<WMS_Sale_ord_m> mListSale_M = new ArrayList<>();
    /**
     * Set to "Start" or "Finish" just before the date picker opens, so the shared date callback
     * knows which button to update.
     */
    private String mDateClickType = "";
    /**
     * Request code used for the detail screen, checked again in onActivityResult.
     */
    private final int ACTIVITY_LIST_ITEMCLICK = 0;
    // 클래스
    private MyApp myapp;
    private SharedPreferences mSharePref;
    private CheckSaleOrdListAdapter mAdapter;
    // 위젯
    private Toolbar toolbar;
    private RadioButton RadioOrdDate, RadioDeliveryDate, RadioOrdNumber;
    private LinearLayout LinearLayoutRadio;
    private Button ButtonStartDate, ButtonFinishDate, ButtonQuery;
    private RelativeLayout RelativeLayoutDateParent;
    private EditText EditTextOrdNumber, EditTextCustomers;
    private ListView ListViewMain;

    /**
     * Setup runs in a fixed order: InitSetting reads the mode and preferences, InitView binds
     * widgets, and UpdateUI checks a radio button and then loads the first list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checksaleordlistactivitylayout);
        InitSetting();
        InitView();
        UpdateUI();

        // Applies the same rule as the query button: in order-number mode an empty number field
        // shows a toast instead of querying.
        if(RadioOrdNumber.isChecked()) {
            if(!TextUtils.isEmpty(EditTextOrdNumber.getText().toString())) {
                new GetSale_M_Data().execute();
            } else {
                MJToast.Show(getApplicationContext(), "주문번호가 비어있습니다.");
            }
        } else {
            new GetSale_M_Data().execute();
        }
    }

    private void InitSetting() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing or empty "type" extra falls back to picking.
        ActivityType = getIntent().getStringExtra("type");
        if(TextUtils.isEmpty(ActivityType)) { ActivityType = "picking"; }

    }
    private void InitView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RadioOrdDate = (RadioButton) findViewById(R.id.RadioOrdDate);
        RadioDeliveryDate = (RadioButton) findViewById(R.id.RadioDeliveryDate);
        RadioOrdNumber = (RadioButton) findViewById(R.id.RadioOrdNumber);
        LinearLayoutRadio = (LinearLayout) findViewById(R.id.LinearLayoutRadio);
        ButtonStartDate = (Button) findViewById(R.id.ButtonStartDate);
        ButtonFinishDate = (Button) findViewById(R.id.ButtonFinishDate);
        ButtonQuery = (Button) findViewById(R.id.ButtonQuery);
        RelativeLayoutDateParent = (RelativeLayout) findViewById(R.id.RelativeLayoutDateParent);
        EditTextOrdNumber = (EditText) findViewById(R.id.EditTextOrdNumber);
        EditTextCustomers = (EditText) findViewById(R.id.EditTextCustomers);
        ListViewMain = (ListView) findViewById(R.id.ListViewMain);
        // 다른 초기화
        mAdapter = new CheckSaleOrdListAdapter(this, mListSale_M, myapp);
        // 이벤트 설정
        RadioOrdDate.setOnClickListener(mOnClick);
        RadioDeliveryDate.setOnClickListener(mOnClick);
        RadioOrdNumber.setOnClickListener(mOnClick);
        ButtonQuery.setOnClickListener(mOnClick);
        ButtonStartDate.setOnClickListener(mOnClick);
        ButtonFinishDate.setOnClickListener(mOnClick);
        // Tapping a row sends that order's id, customer fields, order date and the current mode to
        // the detail screen, and waits for its result.
        ListViewMain.setAdapter(mAdapter);
        ListViewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(CheckSaleOrdListActivity.this, CheckSaleOrdActivity.class);
                intent.putExtra("type", ActivityType);
                intent.putExtra("midx", mListSale_M.get(position).midx);
                intent.putExtra("comp_alias", mListSale_M.get(position).comp_alias);
                intent.putExtra("comp_name", mListSale_M.get(position).comp_name);
                intent.putExtra("ordDate", mListSale_M.get(position).ordDate);
                intent.putExtra("ccode", mListSale_M.get(position).ccode);
                startActivityForResult(intent, ACTIVITY_LIST_ITEMCLICK);
            }
        });
    }

    /**
     * Both date buttons start at today's date; their text is later parsed by callDatePicker and
     * placed straight into the query.
     */
    private void UpdateUI() {
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        if(ActivityType.equals("picking")) {
            toolbar.setTitle(" - 피킹관리 리스트");
        } else {
            toolbar.setTitle(" - 패킹관리 리스트");
        }

        ButtonStartDate.setText(DateTimeUtil.getToDay());
        ButtonFinishDate.setText(DateTimeUtil.getToDay());
        // The stored value picks the radio button: 1, or no stored value, checks order date, 2
        // checks delivery date, and any other value checks order number.
        if(mSharePref.getInt("wmsSaleOrdListActDatePosition", 1) == 1) {
            RadioOrdDate.setChecked(true);
        } else if(mSharePref.getInt("wmsSaleOrdListActDatePosition", 1) == 2) {
            RadioDeliveryDate.setChecked(true);
        } else {
            RadioOrdNumber.setChecked(true);
        }
        UpdateRadioButtonUI();
    }

    /**
     * Either date mode shows the date range and hides the order-number field; order-number mode
     * does the reverse.
     */
    private void UpdateRadioButtonUI() {
        if(RadioOrdDate.isChecked() || RadioDeliveryDate.isChecked()) {
            RelativeLayoutDateParent.setVisibility(View.VISIBLE);
            EditTextOrdNumber.setVisibility(View.GONE);
        } else {
            RelativeLayoutDateParent.setVisibility(View.GONE);
            EditTextOrdNumber.setVisibility(View.VISIBLE);
        }
    }

    // 주문번호는 숫자만 SQL에 넣고, 그 외 입력은 아무 행도 맞지 않도록 NULL로 바꾼다
    private String toSqlNumber(String value) {
        return TextUtils.isDigitsOnly(value) ? value : "NULL";
    }

    /**
     * Radio clicks store the chosen mode as 1, 2 or 3 under the key read in UpdateUI, so the next
     * visit reopens in the same mode.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // commit() writes the preference synchronously before the layout is switched.
            SharedPreferences.Editor editor = mSharePref.edit();
            switch (view.getId()) {
                case R.id.RadioOrdDate:
                    editor.putInt("wmsSaleOrdListActDatePosition", 1);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;
                case R.id.RadioDeliveryDate:
                    editor.putInt("wmsSaleOrdListActDatePosition", 2);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;
                case R.id.RadioOrdNumber:
                    editor.putInt("wmsSaleOrdListActDatePosition", 3);
                    editor.commit();
                    UpdateRadioButtonUI();
                    break;
                // Runs a fresh query with the current filters; in order-number mode an empty field
                // only shows a toast.
                case R.id.ButtonQuery:
                    if(RadioOrdNumber.isChecked()) {
                        if(!TextUtils.isEmpty(EditTextOrdNumber.getText().toString())) {
                            new GetSale_M_Data().execute();
                        } else {
                            MJToast.Show(getApplicationContext(), "주문번호가 비어있습니다.");
                        }
                    } else {
                        new GetSale_M_Data().execute();
                    }
                    break;
                // Both date buttons share one picker; mDateClickType must be set before
                // callDatePicker reads it.
                case R.id.ButtonStartDate:
                    mDateClickType = "Start";
                    callDatePicker();
                    break;
                case R.id.ButtonFinishDate:
                    mDateClickType = "Finish";
                    callDatePicker();
                    break;
            }
        }
    };

    /**
     * Loads and summarises orders off the UI thread, showing a non-cancelable progress dialog
     * until onPostExecute dismisses it.
     */
    public class GetSale_M_Data extends AsyncTask<Void, Void, JSONArray> {
        private ProgressDialog dialog;
        /**
         * Order ids from the first query, in descending order; this sets the order and membership
         * of the summary rows.
         */
        private ArrayList<Integer> listMidx = new ArrayList<>();
        private boolean isOrdDate, isDeliveryDate;
        private String startDate, finishDate, ordNumber, customers;
        private Object customersTag;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CheckSaleOrdListActivity.this);
            dialog.setCancelable(false);
            dialog.setTitle("조회중");
            dialog.setMessage("데이터 조회 중 입니다.");
            // Widget values are copied here on the UI thread because doInBackground runs on a
            // worker thread and reads only these copies.
            isOrdDate = RadioOrdDate.isChecked();
            isDeliveryDate = RadioDeliveryDate.isChecked();
            startDate = ButtonStartDate.getText().toString();
            finishDate = ButtonFinishDate.getText().toString();
            ordNumber = EditTextOrdNumber.getText().toString();
            customers = EditTextCustomers.getText().toString();
            customersTag = EditTextCustomers.getTag();
            dialog.show();
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // First query: its GROUP BY yields one row per order, and only the midx column is used
            // from it.
            String sql = "SELECT b.midx, IFNULL(bd.check_state, 0) AS check_state";
            sql += ", IFNULL(bd.qty, 0) AS check_qty";
            sql += " FROM sale_ord_m AS b";
            sql += " INNER JOIN sale_ord_d AS bd ON b.midx = bd.midx";
            sql += " INNER JOIN customers AS c ON b.ccode = c.code";
            sql += " LEFT JOIN sale_ord_out AS so ON b.midx = so.ord_midx AND bd.seq = so.ord_seq";
            // A date mode always takes precedence, so the order number is used only when neither
            // date radio is checked; with no date and an empty number, picking has no WHERE clause
            // and packing has only the check_state filter.
            String where = "";
            if (isOrdDate) {
                where += " WHERE b.orddate BETWEEN '" + startDate + "' AND '" + finishDate + "' ";
                // In packing mode only detail lines with check_state above 0 are included.
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else if (isDeliveryDate) {
                where += " WHERE b.deliverydate BETWEEN '" + startDate + "' AND '" + finishDate + "' ";
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else if (!TextUtils.isEmpty(ordNumber)) {
                where += " WHERE b.midx = " + toSqlNumber(ordNumber);
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else {
                if(ActivityType.equals("packing")) {
                    where += " WHERE bd.check_state > 0";
                }
            }
            // The customer filter applies only in the date modes, and only when the customer field
            // has text and carries a tag, whose string form is used as the customer code.
            if (isOrdDate || isDeliveryDate) {
                // 거래처
                if (!TextUtils.isEmpty(customers) && customersTag != null) {
                    if(where.contains("WHERE")) {
                        where += " AND ";
                    } else {
                        where += " WHERE ";
                    }
                    where += " b.ccode = " + customersTag;
                }
            }
            where += " GROUP BY b.midx";
            // An order counts only if at least one of its lines passes the filters; the inner
            // joins also drop orders with no detail lines or no matching customer.
            JSONArray jsArray = WebUtil.getJSArraySQL(sql + where + " ORDER BY b.midx DESC, bd.seq");
            // A parse failure stops the loop quietly, keeping the ids read up to that point.
            if(jsArray != null) {
                try {
                    for (int i = 0; i < jsArray.length(); i++) {
                        listMidx.add(jsArray.getJSONObject(i).getInt("midx"));
                    }
                } catch (Exception ex) {
                }
            }

            // Second query: the same filters but with no GROUP BY, so it returns one row per item
            // line, including the outbound check_state2 from sale_ord_out, or 0 when no matching
            // row exists.
            sql = "SELECT b.midx, b.orddate, b.deliverydate, b.ccode, c.comp_name, c.comp_alias, bd.pname, bd.check_state, bd.pcode, bd.pnorm, IFNULL(bd.check_state, 0) AS check_state";
            sql += ", IFNULL(bd.qty, 0) AS check_qty, IFNULL(so.check_state, 0) AS check_state2";
            sql += " FROM sale_ord_m AS b";
            sql += " INNER JOIN sale_ord_d AS bd ON b.midx = bd.midx";
            sql += " INNER JOIN customers AS c ON b.ccode = c.code";
            sql += " LEFT JOIN sale_ord_out AS so ON b.midx = so.ord_midx AND bd.seq = so.ord_seq";
            where = "";
            // This WHERE must match the first query's, so that each id in listMidx has its item
            // lines in this result.
            if (isOrdDate) {
                where += " WHERE b.orddate BETWEEN '" + startDate + "' AND '" + finishDate + "' ";
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else if (isDeliveryDate) {
                where += " WHERE b.deliverydate BETWEEN '" + startDate + "' AND '" + finishDate + "' ";
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else if (!TextUtils.isEmpty(ordNumber)) {
                where += " WHERE b.midx = " + toSqlNumber(ordNumber);
                if(ActivityType.equals("packing")) {
                    where += " AND bd.check_state > 0";
                }
            } else {
                if(ActivityType.equals("packing")) {
                    where += " WHERE bd.check_state > 0";
                }
            }
            if (isOrdDate || isDeliveryDate) {
                // 거래처
                if (!TextUtils.isEmpty(customers) && customersTag != null) {
                    if(where.contains("WHERE")) {
                        where += " AND ";
                    } else {
                        where += " WHERE ";
                    }
                    where += " b.ccode = " + customersTag;
                }
            }
            // A null result from the server leaves the list empty and shows the no-data toast.
            return WebUtil.getJSArraySQL(sql + where + " ORDER BY b.midx DESC, bd.seq");
        }

        /**
         * Runs on the UI thread: it rebuilds mListSale_M from the item rows and refreshes the
         * adapter.
         */
        @Override
        protected void onPostExecute(JSONArray jsArray) {
            super.onPostExecute(jsArray);
            ArrayList<WMS_Sale_ord_m> listTemp = new ArrayList<>();
            ArrayList<WMS_Sale_ord_m> listCheck = new ArrayList<>();
            try {
                // The old rows are cleared before parsing, so a null result or a failure leaves
                // the list empty or partly filled.
                mListSale_M.clear();
                if(jsArray != null) {
                    for (int i = 0; i < jsArray.length(); i++) {
                        WMS_Sale_ord_m data = new WMS_Sale_ord_m();
                        data.midx = jsArray.getJSONObject(i).getInt("midx");
                        data.ordDate = jsArray.getJSONObject(i).getString("orddate");
                        data.deliveryDate = jsArray.getJSONObject(i).getString("deliverydate");
                        data.comp_name = jsArray.getJSONObject(i).getString("comp_name");
                        data.comp_alias = jsArray.getJSONObject(i).getString("comp_alias");
                        data.pname = jsArray.getJSONObject(i).getString("pname");
                        // The per-line state used for the counts is the outbound check_state2, not
                        // the order line's own check_state.
                        data.check_state = jsArray.getJSONObject(i).getInt("check_state2");
                        data.pcode = jsArray.getJSONObject(i).getInt("pcode");
                        data.pnorm = jsArray.getJSONObject(i).getString("pnorm");
                        data.ccode = jsArray.getJSONObject(i).getInt("ccode");
                        listTemp.add(data);
                    }

                    // Orders are visited in listMidx order, so the summary rows follow the first
                    // query's midx-descending order.
                    if (listMidx.size() > 0) {
                        for (int midx : listMidx) {
                            listCheck.clear();
                            // Takes the item rows that WMS_Sale_ord_m.groupByMidx returns for this
                            // order; an empty result skips the order.
                            listCheck = WMS_Sale_ord_m.groupByMidx(listTemp, midx);
                            if (listCheck.isEmpty()) {
                                continue;
                            }
                            String pname = "";
                            // For three lines whose first item is "A", the name shown is "A 외 2건";
                            // a single line shows just its own name.
                            if (listCheck.size() == 1) {
                                pname = listCheck.get(0).pname;
                            } else {
                                pname = listCheck.get(0).pname + " 외 " + (listCheck.size() - 1) + "건";
                            }
                            WMS_Sale_ord_m data = new WMS_Sale_ord_m();
                            data.midx = midx;
                            data.ordDate = listCheck.get(0).ordDate;
                            data.deliveryDate = listCheck.get(0).deliveryDate;
                            data.ccode = listCheck.get(0).ccode;
                            data.comp_name = listCheck.get(0).comp_name;
                            data.comp_alias = listCheck.get(0).comp_alias;
                            data.pname = pname;
                            data.total = listCheck.size();
                            // Lines with check_state2 of 0, 1, 2 or 3 go to the no-check, checked,
                            // loaded and released counts.
                            int count_none = 0, count_check = 0, count_load = 0, count_release = 0;
                            for(WMS_Sale_ord_m result : listCheck) {
                                if(result.check_state == 0) {
                                    count_none++;
                                } else if(result.check_state == 1) {
                                    count_check++;
                                } else if(result.check_state == 2) {
                                    count_load++;
                                } else if(result.check_state == 3) {
                                    count_release++;
                                }
                            }
                            data.count_release = count_release;
                            data.count_check = count_check;
                            data.count_load = count_load;
                            data.count_nocheck = count_none;
                            // total is reset to the sum of the four counts, so lines with any
                            // other state are left out: states 0, 1, 3 and 5 give a total of 3.
                            data.total = count_none + count_check + count_load + count_release;
                            mListSale_M.add(data);
                        }
                    }
                }
            } catch (Exception ex) { Log.e("ERROR", ex.toString()); }

            // The dialog is dismissed even after a parse failure, because the catch above does not
            // return early.
            if(dialog != null) {
                dialog.dismiss();
            }
            mAdapter.notifyDataSetChanged();
            // The toast also covers a null server result or a failure before any row was added.
            if(mListSale_M.size() == 0) {
                MJToast.Show(getApplicationContext(), "조회 된 데이터가 없습니다.");
            }
        }
    }

    /**
     * Builds a yyyy-MM-dd string; DatePicker months start at 0, so May arrives as 4 and becomes
     * "05".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String strDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            switch(mDateClickType) {
                case "Start":
                    ButtonStartDate.setText(strDate);
                    break;
                case "Finish":
                    ButtonFinishDate.setText(strDate);
                    break;
            }
        }
    };

    /**
     * Opens the picker on the date already shown on the chosen button.
     */
    private void callDatePicker() {
        String strDate = "";
        switch(mDateClickType) {
            case "Start":
                strDate = ButtonStartDate.getText().toString();
                break;
            case "Finish":
                strDate = ButtonFinishDate.getText().toString();
                break;
        }

        // The button text must be in yyyy-MM-dd form, since fixed offsets give the year, month and
        // day; "2024-03-15" becomes year 2024, month index 2 and day 15.
        int year = Integer.parseInt(strDate.substring(0, 4));
        int monthOfYear = Integer.parseInt(strDate.substring(5, 7)) - 1;
        int dayOfMonth = Integer.parseInt(strDate.substring(8, 10));
        new DatePickerDialog(this, mDateSetListener, year, monthOfYear, dayOfMonth).show();
    }

    /**
     * Reloads the list only when the detail screen returns RESULT_OK with isUpdate set to true;
     * any other result keeps the current rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTIVITY_LIST_ITEMCLICK) {
            if (resultCode == RESULT_OK) {
                boolean isUpdate = data.getBooleanExtra("isUpdate", false);
                if(isUpdate) {
                    new GetSale_M_Data().execute();
                }
            }
        }
    }
}
