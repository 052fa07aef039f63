/*
 * Displays a bar chart of purchase or sales figures that a server-side SQL query aggregates from
 * the filter values in the launching intent. onCreate reads those extras, sets up the chart with
 * an empty placeholder dataset, then starts TaskSelectData. The task shows a progress dialog,
 * builds the SELECT text and runs it through WebUtil off the main thread. Each result row supplies
 * an x_value label and a y_value number, which are appended to the shared lists and wrapped in a
 * new dataset with a descriptive legend. A null or empty result shows a toast and closes the
 * screen.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.WebUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphViewAct extends Jego3SAppCompatActivity {

    private MyApp mMyApp;
    private SharedPreferences mSharePref;

    /**
     * The chart and the two parallel lists behind it: entry i in BARENTRY is drawn over label i in
     * BarEntryLabels. The lists are created once in initLayout and filled by the task, while
     * Bardataset and BARDATA are replaced in setChartData.
     */
    BarChart chart ;
    ArrayList<BarEntry> BARENTRY ;
    ArrayList<String> BarEntryLabels ;
    BarDataSet Bardataset ;
    BarData BARDATA ;

    private ProgressDialog mProgressDialog;

    /**
     * Filter values from the intent. Their zero or non-zero choices select the SQL grouping, table
     * pair, measured column and aggregate in getSelectQuery, and the legend wording in
     * setChartData.
     */
    private int mCondition;
    private int mBiztype;
    private int mData1;
    private int mData2;
    private String mCustName;
    private String mCustCode;
    private String mProdName;
    private String mProdCode;
    private String mFromDate;
    private String mToDate;

    private String mScannerKind = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_view);

        // Both init calls must come before the task starts: the query reads mMyApp and the filter
        // fields, and makeChartData adds to the lists that initLayout creates.
        initVariables();
        initLayout();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        new TaskSelectData().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Scanner setup needs a device name containing the model text and a configured scanner
        // kind equal to it. The device checks run in order, and only the first matching branch is
        // tried.
        if(mMyApp.isUseScanner()){
            if( mMyApp.getDeviceName().toLowerCase().contains("xpda") ){
                if( mMyApp.getScannerKind().equals("XPDA") ) MyApp.mXPDAScanner.InitObject();
            } else if( mMyApp.getDeviceName().toLowerCase().contains("pm500") ){
                if( mMyApp.getScannerKind().equals("PM500") ) PM500ScannerUtill.InitObject();
            } else if( mMyApp.getDeviceName().toLowerCase().contains("pm90") ){
                if( mMyApp.getScannerKind().equals("PM90") ) PM90ScannerUtill.InitObject();
            }
        }
        // Without an employee code, the screen closes on every resume.
        if(mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode()) ) {
            finish();
        }
    }

    private void initLayout() {
        chart = (BarChart) findViewById(R.id.chart1);

        chart.getLegend();

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.setMaxVisibleValueCount(100);
        chart.setDrawValueAboveBar(true);
        chart.setDrawHighlightArrow(true);

        chart.getAxisLeft().setEnabled(true);
        chart.getAxisLeft().setStartAtZero(true);
        chart.setDescription("");
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.getAxisRight().setEnabled(false);

        BARENTRY = new ArrayList<>();
        BarEntryLabels = new ArrayList<String>();

        // The empty placeholder lets the chart hold data before the query returns. setChartData
        // later swaps in a dataset over the same lists.
        Bardataset = new BarDataSet(BARENTRY, "Projects");
        BARDATA = new BarData(BarEntryLabels, Bardataset);
        Bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
        chart.setData(BARDATA);
        chart.animateY(3000);
    }

    private void initVariables() {
        mMyApp = (MyApp) getApplication();

        Intent intent = getIntent();
        // Absent extras fall back to condition 0 (per-date grouping), biztype 1 (sales tables),
        // data1 0 (amount) and data2 0 (sum). Missing string extras are null.
        mCondition = intent.getIntExtra("condition", 0);
        mBiztype = intent.getIntExtra("biztype", 1);
        mData1 = intent.getIntExtra("data1", 0);
        mData2 = intent.getIntExtra("data2", 0);
        mCustName = intent.getStringExtra("cust_name");
        mCustCode = intent.getStringExtra("cust_code");
        mProdName = intent.getStringExtra("prod_name");
        mProdCode = intent.getStringExtra("prod_code");
        mFromDate = intent.getStringExtra("from_date");
        mToDate = intent.getStringExtra("to_date");

        setTitle(getTitle() + " - 그래프");
    }

    // Escapes a value placed inside a single-quoted SQL literal
    private static String escapeSqlValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then single quotes are doubled, so a'b\c becomes a''b\\c
        // and a quote in the value reads as a literal character inside the quoted SQL string. Null
        // passes through unchanged.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private class TaskSelectData extends AsyncTask<Void, Void, Boolean> {

        JSONArray mJsonArray;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(GraphViewAct.this);
            mProgressDialog.setTitle("검색중");
            mProgressDialog.setMessage("그래프 데이터를 검색중입니다.");
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mJsonArray = WebUtil.getJSArraySQL(getSelectQuery());
            // Success requires a non-null array with at least one row.
            return mJsonArray != null && mJsonArray.length() != 0 ? true : false;
        }

        private String getSelectQuery() {
            String masterTable = "";
            String detailTable = "";
            String dealDate = "";
            String amt = "";

            // A biztype of 0 selects the buy tables, and any other value selects the sale tables.
            // A data1 of 0 measures d.tot_amt, otherwise d.qty. A data2 of 0 sums, otherwise it
            // averages. For example, biztype 1, data1 1 and data2 0 yield SUM(d.qty) over sale_m
            // joined to sale_d.
            masterTable = mBiztype == 0 ? " buy_m a " : " sale_m a ";
            detailTable = mBiztype == 0 ? " buy_d d " : " sale_d d ";
            amt = mData1 == 0 ? "d.tot_amt" : "d.qty";
            String cul = mData2 == 0 ? "SUM" : "AVG";

            // join query
            String join = " INNER JOIN " + detailTable + " ON a.midx = d.midx"
                    + " INNER JOIN customers AS b ON a.ccode = b.code ";
            // Only products whose code is above 1 are joined, so detail rows for other product
            // codes drop out of every grouping.
            join += " INNER JOIN product_m AS c ON d.pcode = c.code and c.code > 1";
            // A product counts only if it has a product_d row for the current office code.
            join += " INNER JOIN product_d AS pd ON c.code = pd.pcode AND pd.ocode = " + mMyApp.getOfcCode();

            // where query
            String whereQuery = " WHERE  a.dealdate BETWEEN '" + escapeSqlValue(mFromDate) + "' AND '"
                    + escapeSqlValue(mToDate) + "' ";
            // The customer and product filters are added only for non-empty values. BETWEEN
            // includes both end dates.
            if (!TextUtils.isEmpty(mCustCode)) {
                whereQuery += " AND a.ccode = '" + escapeSqlValue(mCustCode) + "' ";
            }
            whereQuery += " AND a.ocode = " + mMyApp.getOfcCode();
            // A product code takes precedence over a product name. The name filter is a substring
            // match because it is wrapped in % on both sides.
            if (!TextUtils.isEmpty(mProdCode)) {
                whereQuery += " AND d.pcode = '" + escapeSqlValue(mProdCode) + "' ";
            } else if (!TextUtils.isEmpty(mProdName)) {
                whereQuery += " AND d.pname LIKE '%" + escapeSqlValue(mProdName) + "%' ";
            }

            String query = "SELECT ";
            // The cases differ only in the x_value expression used to select, group and order
            // rows. y_value is always the chosen aggregate of the measured column.
            switch (mCondition) {
                case 0:
                case 3:
                    dealDate = "a.dealdate";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY " + dealDate + " ";
                    break;
                case 1:
                    // Cases 1 and 2 group by the first seven and the first four characters of
                    // dealdate, while cases 0 and 3 use the whole value.
                    dealDate = "LEFT(a.dealdate, 7)";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY " + dealDate + " ";
                    break;
                case 2:
                    dealDate = "LEFT(a.dealdate, 4)";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY " + dealDate + " ";
                    break;
                case 4:
                    // The MySQL %a format gives abbreviated weekday names. Ordering by
                    // MIN(DAYOFWEEK) puts the bars in calendar order from Sunday instead of
                    // alphabetical order.
                    dealDate = "DATE_FORMAT(a.dealdate,'%a')";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY MIN(DAYOFWEEK(a.dealdate)) ";
                    break;
                case 5:
                    // Cases 5 and 6 draw one bar per customer or per product, labelled with its
                    // code and its alias or name from the joined table.
                    dealDate = "CONCAT(a.ccode, ' ', b.comp_alias)";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY " + dealDate + " ";
                    break;
                case 6:
                    dealDate = "CONCAT(d.pcode, ' ', c.name)";
                    query += " " + dealDate + " AS x_value, " + cul + "(" + amt + ") AS y_value";
                    query += " FROM " + masterTable;
                    query += join;
                    query += whereQuery;
                    query += " GROUP BY " + dealDate + " ";
                    query += " ORDER BY " + dealDate + " ";
                    break;
            }

            return query;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed below on both branches, including after finish.
            if (!result) {
                MJToast.Show(getApplicationContext(), "검색 결과가 한건도 없습니다.");
                finish();
            } else {
                makeChartData();
                setChartData();
            }
            mProgressDialog.dismiss();
        }

        private void makeChartData() {
            try {
                // Row i becomes bar index i, which keeps entries aligned with labels in query
                // order. A missing or non-numeric y_value yields 0. A missing x_value throws and
                // ends the loop, keeping the rows already added.
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                    BarEntryLabels.add(jsonObject.getString("x_value"));
                    BARENTRY.add(new BarEntry((float) jsonObject.optDouble("y_value", 0), i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void setChartData() {
            // The grouping name is taken from graph_condition_type at index mCondition, so that
            // array needs an element for each condition value passed in.
            String labelDetail = getResources().getStringArray(R.array.graph_condition_type)[mCondition];
            labelDetail += mBiztype == 0 ? " 매입" : " 매출";
            labelDetail += mData1 == 0 ? " 금액" : " 수량";
            labelDetail += mData2 == 0 ? " 합계" : " 평균";

            // The new dataset wraps the already filled lists and replaces the placeholder, and the
            // animation replays on the new data.
            Bardataset = new BarDataSet(BARENTRY, labelDetail);
            BARDATA = new BarData(BarEntryLabels, Bardataset);
            Bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
            BARDATA.setValueTextSize(11f);

            chart.setData(BARDATA);
            chart.animateY(3000);
        }
    }
}
