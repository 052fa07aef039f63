/*
 * Builds a bar chart of purchase or sales totals or averages for the filters passed in the
 * launching intent. onCreate binds views, reads the extras and starts TaskSelectData, which runs a
 * grouped SQL query off the UI thread. On success it fills mListGraphValue and mListGraphTitle
 * (makeChartData), then draws the y axis and frame (PaintGraph) and the tappable bars
 * (CreateGraphLayout), in that order, because both drawing steps read the lists. mPosition and the
 * two layout lists are shared with the bar click handler and ClearBackground, so that one bar is
 * highlighted at a time and its value is shown in the info panel.
 */
package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.GraphBodyView;
import co.briberix.jego3s.Utill.GraphXView;
import co.briberix.jego3s.Utill.GraphYView;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.WebUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphNewAct extends Jego3SAppCompatActivity {

    /**
     * mBiztype 0 means purchase and anything else sales, mData1 0 means amount and otherwise
     * quantity, mData2 0 means sum and otherwise average; mCondition picks the grouping in
     * getSelectQuery and the title entry.
     */
    private int mCondition, mBiztype, mData1, mData2;
    private String mFromDate, mToDate;
    private String mCustName, mCustCode, mProdName, mProdCode;
    private ProgressDialog mProgressDialog;
    /**
     * Only makeChartData fills these two lists; they keep the raw rows in query order before they
     * are copied into the per-bar lists.
     */
    ArrayList<String> BarEntryLabels;
    ArrayList<Integer> BARENTRY;
    private TextView mTextViewDate, mTextViewValue, mTextViewValueTitle;
    private MyApp mMyApp;
    /**
     * Value per bar, parallel by index with mListGraphTitle; -1 marks a padding slot with no data
     * and an empty title.
     */
    private ArrayList<Long> mListGraphValue;
    private ArrayList<String> mListGraphTitle;
    private LinearLayout LinearLayoutY;
    private FrameLayout FrameLayoutBody;
    private LinearLayout LinearLayoutBody;
    /**
     * Every bar cell and its inner bar, kept so that ClearBackground can reset all highlights;
     * CreateGraphLayout replaces both lists.
     */
    private ArrayList<RelativeLayout> mListLayoutBody = new ArrayList<RelativeLayout>();
    private ArrayList<RelativeLayout> mListLayoutCenter = new ArrayList<RelativeLayout>();
    private RelativeLayout RelativeLayoutInfo;
    /**
     * Index of the selected bar, or -1 when none is selected; a second tap on the same index
     * deselects it.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphnewlayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Views are bound before initVariables and before the task starts, because the task's
        // onPostExecute draws into them.
        InitView();
        initVariables();

        TaskSelectData mTaskSelectData = new TaskSelectData();
        mTaskSelectData.execute();
    }

    private void InitView() {
        LinearLayoutY = (LinearLayout) findViewById(R.id.LinearLayoutY);
        FrameLayoutBody = (FrameLayout) findViewById(R.id.FrameLayoutBody);
        LinearLayoutBody = (LinearLayout) findViewById(R.id.LinearLayoutBody);
        mTextViewDate = (TextView) findViewById(R.id.TextViewDate);
        mTextViewValue = (TextView) findViewById(R.id.TextViewValue);
        mTextViewValueTitle = (TextView) findViewById(R.id.TextViewValueTitle);
    }

    private void initVariables() {
        mMyApp = (MyApp) getApplication();
        Intent intent = getIntent();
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

        Resources mResources = getResources();
        // mCondition must be a valid index into graph_condition_type or this lookup throws; e.g.
        // biztype 0, data1 1, data2 0 appends " 매입 수량 합계" (purchase, quantity, total).
        String mConditionTitle = mResources.getStringArray(R.array.graph_condition_type)[mCondition];
        mConditionTitle += mBiztype == 0 ? " 매입" : " 매출";
        mConditionTitle += mData1 == 0 ? " 금액" : " 수량";
        mConditionTitle += mData2 == 0 ? " 합계" : " 평균";
        String mGraphTitle = getTitle() + " - 그래프(" + mConditionTitle + ")";
        setTitle(mGraphTitle);

        BarEntryLabels = new ArrayList<String>();
        // The info panel stays hidden until a bar with data is tapped.
        BARENTRY = new ArrayList<>();
        RelativeLayoutInfo = (RelativeLayout) findViewById(R.id.RelativeLayoutInfo);
        RelativeLayoutInfo.setVisibility(View.GONE);
    }

    private void PaintGraph() {
        // The list can't be empty here, since onPostExecute only draws when the query returned
        // rows, so Collections.max does not throw.
        long maxValue = Collections.max(mListGraphValue);
        // Uses the measured height of the y-axis column, so this relies on layout having run
        // before the task finishes.
        float yheight = LinearLayoutY.getHeight();
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (50 * scale);  // 막대 너비

        //0 맞춰주는 로직, 최대값이 486 면 490으로 맞춰준다
        String maxString = Long.toString(maxValue);
        // Rounds the maximum up to the next multiple of ten using its last digit: 486 gives
        // lastDigit 6 and plus 4, so 490; 480 stays 480.
        int lastDigit = Integer.parseInt(
                maxString.substring(maxString.length() - 1, maxString.length()));
        int plus = 10 - lastDigit;
        if(lastDigit != 0) {
            if(plus > 0) {
                maxValue += plus;
            }
        }

        int yWidth = (int) (8 * scale);  // 글씨 너비 크기
        // Width grows with the digit count of the rounded maximum: 490 has 3 digits, so 24dp.
        yWidth *= Long.toString(maxValue).length();
        RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(yWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeparams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        relativeparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        relativeparams.leftMargin = (int) (10 * scale);
        relativeparams.topMargin = (int) (19 * scale);
        relativeparams.bottomMargin = (int) (19 * scale);
        LinearLayoutY.setLayoutParams(relativeparams);

        // Unlike yWidth, this is 8 per digit without density scaling: 3 digits give 24.
        double addingheight = 8 * Long.toString(maxValue).length();  // 글씨 폭
        GraphYView mGraphYView = new GraphYView(GraphNewAct.this, maxValue, yheight, addingheight);
        mGraphYView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayoutY.addView(mGraphYView);  // y축 값 표시

        // Each bar cell is 50dp wide, so at least 7 cells (after padding) make a frame of at least
        // 350dp.
        float graphwidth = pixels * mListGraphValue.size();
        GraphXView mGraphXView = new GraphXView(GraphNewAct.this, mListGraphValue, yheight, graphwidth);
        FrameLayoutBody.addView(mGraphXView);  // 그래프 x,y 표시대
    }

    private void CreateGraphLayout() {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (50 * scale);  // 막대 너비
        int textsize = (int) (4 * scale);  // 글씨 크기
        // Repeats the same round-up as PaintGraph so that bar heights share the y-axis scale.
        long maxValue = Collections.max(mListGraphValue);

        //0 맞춰주는 로직, 최대값이 486 면 490으로 맞춰준다
        String maxString = Long.toString(maxValue);
        int lastDigit = Integer.parseInt(
                maxString.substring(maxString.length() - 1, maxString.length()));
        int plus = 10 - lastDigit;
        if(lastDigit != 0) {
            if(plus > 0) {
                maxValue += plus;
            }
        }

        // New lists are created on each call so that ClearBackground only touches the cells built
        // here.
        mListLayoutBody = new ArrayList<RelativeLayout>();
        mListLayoutCenter = new ArrayList<RelativeLayout>();

        for (int i = 0; i < mListGraphValue.size(); i++) {
            final RelativeLayout layoutBody = new RelativeLayout(GraphNewAct.this);
            layoutBody.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            // Cells get a transparent background so that the highlight colour can be toggled on
            // tap.
            layoutBody.setLayoutParams(new RelativeLayout.LayoutParams(pixels, LinearLayout.LayoutParams.MATCH_PARENT)); // 전체 바 의 너비
            layoutBody.setTag(i);
            layoutBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first keeps only one cell highlighted; it also hides the info
                    // panel, which the branches below show again when needed.
                    ClearBackground();
                    layoutBody.setBackgroundColor(Color.parseColor("#40597AEF"));
                    // The tag holds the loop index set above, which is used to index the value and
                    // title lists.
                    int index = (int) v.getTag();
                    // Tapping the selected bar again deselects it and clears the highlight just
                    // applied.
                    if(mPosition == index) {
                        mPosition = -1;
                        RelativeLayoutInfo.setVisibility(View.GONE);
                        ClearBackground();
                    } else {
                        mPosition = index;
                        // Padding slots (-1) show a "no data" toast and reset the selection
                        // instead of opening the panel.
                        if(mListGraphValue.get(index) != -1) {
                            RelativeLayoutInfo.setVisibility(View.VISIBLE);
                            if(mData1 == 0) {
                                mTextViewValueTitle.setText("금액 :");
                            } else {
                                mTextViewValueTitle.setText("수량 :");
                            }
                            mTextViewDate.setText(mListGraphTitle.get(index));
                            if(mData1 == 0) {
                                // Amounts get grouping commas and a won suffix; quantities get
                                // commas only.
                                mTextViewValue.setText(makeStringComma(Long.toString(mListGraphValue.get(index))) + "원");
                            } else {
                                mTextViewValue.setText(makeStringComma(Long.toString(mListGraphValue.get(index))));
                            }
                        } else {
                            mPosition = -1;
                            RelativeLayoutInfo.setVisibility(View.GONE);
                            ClearBackground();
                            MJToast.Show(getApplicationContext(), "해당 날짜의 자료가 없습니다.");
                        }
                    }

                }
            });
            LinearLayoutBody.addView(layoutBody);  // 그래프 데이터 들어가는 대

            mListLayoutBody.add(layoutBody);

            RelativeLayout centerView = new RelativeLayout(GraphNewAct.this);
            // The visible bar is 20dp, centred in its 50dp cell, leaving 15dp of space on each
            // side.
            int adding = (int) (20 * scale);  // 그래프 막대 너비
            RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(adding, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            centerView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            centerView.setLayoutParams(relativeparams);

            layoutBody.addView(centerView);

            mListLayoutCenter.add(centerView);

            float yheight = LinearLayoutY.getHeight();
            long value = 0;
            // Padding slots are drawn with value 0, so they show as empty cells.
            if(mListGraphValue.get(i) >= 0) {
                value = mListGraphValue.get(i);
            }

            // The bar is scaled against the rounded maximum, the same one the y axis uses.
            GraphBodyView mGraphBodyView = new GraphBodyView(GraphNewAct.this, value, yheight, adding, maxValue, i);

            centerView.addView(mGraphBodyView);  // 그래프 바의 색, 그래프 바의 길이

            TextView textView = new TextView(GraphNewAct.this);  // 막대 밑에 보이는 날짜
            RelativeLayout.LayoutParams relativeparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeparams2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            relativeparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            textView.setLayoutParams(relativeparams2);

            // Only cells 0, 4, 8 and so on get a date label; padding slots have empty titles, so
            // their label view stays blank.
            if (i % 4 == 0) {
                if (!TextUtils.isEmpty(mListGraphTitle.get(i))) {
                    textView.setText(mMyApp.ConvertDate(mListGraphTitle.get(i)));
                    textView.setTextSize(textsize);
                }

                layoutBody.addView(textView);
            }

        }
    }

    /**
     * Resets every cell and inner bar to transparent and hides the info panel; it does not change
     * mPosition.
     */
    public void ClearBackground() {
        for(int i = 0; i < mListLayoutBody.size(); i++) {
            mListLayoutBody.get(i).setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        for(int i = 0; i < mListLayoutCenter.size(); i++) {
            mListLayoutCenter.get(i).setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
        RelativeLayoutInfo.setVisibility(View.GONE);
    }

    /**
     * Strips existing commas and regroups by thousands: "1234567" gives "1,234,567" and "-1500"
     * gives "-1,500"; an empty string returns "", and non-numeric text makes parseLong throw.
     */
    private String makeStringComma(String str) {
        String plain = str.replace(",", "");
        if (plain.length() == 0)
            return "";
        long value = Long.parseLong(plain);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    /**
     * Runs the chart query on a worker thread; the pre- and post-execute steps touch views on the
     * UI thread.
     */
    private class TaskSelectData extends AsyncTask<Void, Void, Boolean> {

        JSONArray mJsonArray;

        @Override
        protected void onPreExecute() {
            // The dialog is created here and dismissed in onPostExecute on both outcomes.
            mProgressDialog = new ProgressDialog(GraphNewAct.this);
            mProgressDialog.setTitle("검색중");
            mProgressDialog.setMessage("그래프 데이터를 검색중입니다.");
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String query = getSelectQuery();
            mJsonArray = WebUtil.getJSArraySQL(query);

            // A null or empty result counts as failure, which makes onPostExecute finish the
            // activity.
            if(mJsonArray == null || mJsonArray.length() == 0) {
                return false;
            }

            return true;
        }

        // 문자열 리터럴 안에 들어갈 값의 따옴표와 역슬래시를 이스케이프
        private String escapeSql(String value) {
            if (value == null) return null;
            return value.replace("\\", "\\\\").replace("'", "''");
        }

        private String getSelectQuery() {
            // Purchase header and detail tables by default; any non-zero mBiztype switches to the
            // sales tables.
            String table = " buy_m a ";
            String table2 = " buy_d d ";
            if(mBiztype != 0) {
                table = " sale_m a ";
                table2 = " sale_d d ";
            }

            // Chooses the aggregated column (amount or quantity) and the aggregate (SUM or AVG),
            // e.g. data1 1 and data2 1 give AVG(d.qty).
            String data1 = "d.tot_amt";
            if(mData1 != 0) data1 = "d.qty";
            String data2 = "SUM";
            if(mData2 != 0) data2 = "AVG";

            // The aliases a, b, c, d and pd are the ones the SELECT and WHERE clauses below refer
            // to.
            String join =  " INNER JOIN " + table2 + " ON a.midx = d.midx";
            join += " INNER JOIN customers AS b ON a.ccode = b.code ";
            join += " INNER JOIN product_m AS c ON d.pcode = c.code and c.code > 1";
            join += " INNER JOIN product_d AS pd ON c.code = pd.pcode AND pd.ocode = " + mMyApp.getOfcCode();
            // The date range is inclusive; the customer and product filters are added only when
            // their extras are non-empty, and a product code takes priority over a name match.
            String where = " WHERE  a.dealdate BETWEEN '" + escapeSql(mFromDate) + "' AND '" + escapeSql(mToDate) + "' ";
            if (!TextUtils.isEmpty(mCustCode)) where += " AND a.ccode = '" + escapeSql(mCustCode) + "' ";
            where += " AND a.ocode = " + mMyApp.getOfcCode();
            if (!TextUtils.isEmpty(mProdCode)) {
                where += " AND d.pcode = '" + escapeSql(mProdCode) + "' ";
            } else if (!TextUtils.isEmpty(mProdName)) {
                where += " AND d.pname LIKE '%" + escapeSql(mProdName) + "%' ";
            }

            String selectQuery = "SELECT ";
            // Every case returns x_value as the label and y_value as the aggregate, which
            // makeChartData reads by those names.
            switch (mCondition) {
                case 0:
                // Conditions 0 and 3 both group by the full deal date.
                case 3:  // 일자별
                    selectQuery  = "SELECT  a.dealdate AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY a.dealdate ";
                    selectQuery += " ORDER BY a.dealdate ";
                    break;
                case 1:  // 월별
                    // LEFT(a.dealdate, 7) and LEFT(a.dealdate, 4) group by the date prefix, which
                    // is a month or a year when dealdate is stored in year-month-day text form.
                    selectQuery  = "SELECT  LEFT(a.dealdate, 7) AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY LEFT(a.dealdate, 7) ";
                    selectQuery += " ORDER BY LEFT(a.dealdate, 7) ";
                    break;
                case 2:  // 연도별
                    selectQuery  = "SELECT  LEFT(a.dealdate, 4) AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY LEFT(a.dealdate, 4) ";
                    selectQuery += " ORDER BY LEFT(a.dealdate, 4) ";
                    break;
                case 4:  // 요일
                    selectQuery  = "SELECT  DATE_FORMAT(a.dealdate,'%a') AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY DATE_FORMAT(a.dealdate,'%a') ";
                    // Orders weekday groups by their DAYOFWEEK number instead of alphabetically by
                    // abbreviated name.
                    selectQuery += " ORDER BY MIN(DAYOFWEEK(a.dealdate)) ";
                    break;
                case 5:  // 거래처별
                    selectQuery  = "SELECT  CONCAT(a.ccode, ' ', b.comp_alias) AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY CONCAT(a.ccode, ' ', b.comp_alias) ";
                    selectQuery += " ORDER BY CONCAT(a.ccode, ' ', b.comp_alias) ";
                    break;
                case 6:  // 품목별
                    selectQuery  = "SELECT  CONCAT(d.pcode, ' ', c.name) AS x_value, " + data2 + "(" + data1 + ") AS y_value";
                    selectQuery += " FROM " + table + join + where + " GROUP BY CONCAT(d.pcode, ' ', c.name) ";
                    selectQuery += " ORDER BY CONCAT(d.pcode, ' ', c.name) ";
                    break;
            }

            return selectQuery;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // With no rows, a toast is shown and the activity closes without drawing.
            if(!success) {
                MJToast.Show(getApplicationContext(), "검색 결과가 한건도 없습니다.");
                finish();
            } else {
                // Order matters: makeChartData fills the lists that PaintGraph and
                // CreateGraphLayout both read.
                makeChartData();
                PaintGraph();
                CreateGraphLayout();
            }

            // Dismissed after finish() as well, so the dialog does not outlive the activity.
            mProgressDialog.dismiss();
        }

        private void makeChartData() {
            // 그래프 데이터 Setting
            ArrayList<Long> yValues = new ArrayList<Long>();
            try {
                // A JSONException stops the loop, and only rows read before it are charted.
                for(int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject jObj = mJsonArray.getJSONObject(i);
                    BarEntryLabels.add(jObj.getString("x_value"));  // 그래프 하단에 표시되는 x축 값
                    // BARENTRY keeps an int cast of each value, while yValues keeps the full long
                    // that is actually charted.
                    BARENTRY.add((int) jObj.getLong("y_value"));  // 막대 높이가 되는 y축 값
                    yValues.add(jObj.getLong("y_value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mListGraphTitle = new ArrayList<String>();  // 막대별 타이틀
            mListGraphValue = new ArrayList<Long>();  // 막대별 값

            // The copy runs over BARENTRY's size, which matches yValues because both grow in the
            // same loop iteration.
            for(int i = 0; i < BARENTRY.size(); i++) {
                mListGraphValue.add(yValues.get(i));
                mListGraphTitle.add(BarEntryLabels.get(i));
            }

            // The chart is padded to at least 7 bars: 3 rows add 4 slots of -1 with empty titles.
            if(mListGraphValue.size() < 7) {  // 값이 7보다 작으면 -1로 채워 넣는다,
                int num = 7 - mListGraphValue.size();
                for(int i = 0; i < num; i++) {
                    mListGraphValue.add(Long.valueOf("-1"));
                    mListGraphTitle.add("");
                }
            }
        }
    }
}
