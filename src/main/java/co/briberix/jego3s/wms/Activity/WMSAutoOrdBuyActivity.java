/*
 * Shows the auto order requests for one request date and lets the user add products to that list.
 * On start it loads preferences, sets up the views and toolbar, and writes today's date onto the
 * date button. It then runs GetButOrdData, which builds a SQL query from the button text and the
 * office code, sends it through WebUtil, and appends each returned row to mListData, the list the
 * adapter shows. The date button's text is the shared state: the date picker reads and rewrites it
 * and reloads the list, and new rows take it as their request date. Adding a product goes from the
 * product search screen to the edit screen, and then a row is appended locally from the edit
 * result.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblOrdD;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.wms.Adapter.WMSAutoOrdBuyAdapter;
import co.briberix.jego3s.wms.Data.WMSAutoOrdBuyData;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class WMSAutoOrdBuyActivity extends Jego3SAppCompatActivity {

    private Toolbar toolbar;
    private SharedPreferences mSharePref;
    private MyApp myapp;

    private Button ButtonDate;
    private Button ButtonNew;
    private EditText SpinnerFindType;
    private EditText EditTextProdName;

    /**
     * Read once from the "sale_show_stock" preference in InitSetting and only forwarded to the
     * product search screen as "showstock".
     */
    private boolean mIsShowStock = false;
    private ListView ListViewMain;
    private WMSAutoOrdBuyAdapter mAdapter;

    /**
     * The list handed to the adapter; each change here is followed by notifyDataSetChanged so the
     * ListView redraws.
     */
    private ArrayList<WMSAutoOrdBuyData> mListData = new ArrayList<WMSAutoOrdBuyData>();

    /**
     * Request codes that onActivityResult switches on to tell a search result from an edit result.
     */
    private final int ACT_FIND_PROD = 1;
    private final int ACT_PROD_ADD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmsautoordbuyactivitylayout);

        // Order matters: InitView reads mSharePref and myapp set by InitSetting, UpdateUI needs
        // the views found in InitView, and the first GetButOrdData reads the date text that
        // UpdateUI writes, so the first load uses the current date.
        InitSetting();
        InitView();
        UpdateUI();

        new GetButOrdData().execute();
    }

    private void InitSetting() {
        myapp = (MyApp)getApplicationContext();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mIsShowStock = mSharePref.getBoolean("sale_show_stock", false);
    }

    private void InitView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        ButtonDate = (Button)findViewById(R.id.ButtonDate);
        SpinnerFindType = (EditText)findViewById(R.id.SpinnerFindType);
        EditTextProdName = (EditText)findViewById(R.id.EditTextProdName);
        ListViewMain = (ListView)findViewById(R.id.ListViewMain);
        ButtonNew = (Button)findViewById(R.id.ButtonNew);
        ButtonNew.setOnClickListener(mOnClick);

        // Pressing an editor action key in the product field starts the search screen.
        EditTextProdName.setOnEditorActionListener(mEditorActionListener);

        // Find Keyboard type change
        EditTextProdName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Re-applies the input type on focus so the keyboard matches the currently
                    // chosen find type.
                    UpdateFindProductKeyboardState();
                }
            }
        });

        // Find Icon
        EditTextProdName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextProdName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        // Restores the last chosen find type from its saved index, defaulting to 0, the first
        // entry of find_type_prod.
        ViewUtil.setEditTextStringByIndex(myapp, SpinnerFindType, getResources().getStringArray(R.array.find_type_prod), mSharePref.getInt("prodfind_prodtype_index", 0));


        SpinnerFindType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WMSAutoOrdBuyActivity.this, R.style.Theme_Holo_Dialog_Alert);

                builder.setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.find_type_prod), ViewUtil.getEditTextCodeIndex(myapp, SpinnerFindType, getResources().getStringArray(R.array.find_type_prod)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int index) {
                                ListView listView = ((AlertDialog)dlg).getListView();

                                // Get Value of Position which user selected
                                Object tmpObject = listView.getAdapter().getItem(listView.getCheckedItemPosition());

                                SpinnerFindType.setText(tmpObject.toString());

                                // Remember the selected find type
                                SharedPreferences.Editor editor = mSharePref.edit();
                                // The saved index comes from looking the chosen text up in the
                                // same array, so it matches the index restored on the next start.
                                editor.putInt("prodfind_prodtype_index", Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(tmpObject.toString()));
                                editor.commit();

                                // Dialog Close
                                dlg.dismiss();

                                // 제품명,코드 조회키패드 업데이트
                                UpdateFindProductKeyboardState();

                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });

        // Created after mListData exists so the adapter starts with the current list.
        mAdapter = new WMSAutoOrdBuyAdapter(this, myapp, mListData);
        ListViewMain.setAdapter(mAdapter);

        ButtonDate.setOnClickListener(mOnClick);
    }

    private void UpdateUI() {
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        toolbar.setTitle(" - 발주요청");

        // This text is the date state used by callDatePicker, the query and new rows;
        // callDatePicker expects it in yyyy-MM-dd shape.
        ButtonDate.setText(DateTimeUtil.getNowDateTimeShort());
    }

    private void UpdateFindProductKeyboardState() {
        // Only the product-code label gets the numeric keypad; every other find type gets a text
        // keyboard.
        if (SpinnerFindType.getText().toString().equals("상품코드")) {
            EditTextProdName.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            EditTextProdName.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void callDatePicker() {
        String sCurDate = ButtonDate.getText().toString();

        // Characters 0–3 give the year, 5–6 the month and 8–9 the day; the month drops by one
        // because DatePickerDialog counts months from zero, so "-03-" gives 2.
        int mYear = Integer.parseInt(sCurDate.substring(0, 4));
        int mMonth = Integer.parseInt(sCurDate.substring(5, 7)) - 1;
        int mDay = Integer.parseInt(sCurDate.substring(8, 10));

        new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
    }

    private void startActOnFindProd() {
        Intent i = new Intent(this, ProdFindAct.class);
        i.putExtra("bizmode", 0);
        i.putExtra("multi_select", mSharePref.getBoolean("sale_multiprod", false));


        // The typed text is passed as a prefilled search only while the field has no tag.
        if (EditTextProdName.getTag() == null) {
            i.putExtra("input_str", EditTextProdName.getText().toString());
        }
        i.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, SpinnerFindType, getResources().getStringArray(R.array.find_type_prod)));
        i.putExtra("get_fulldata", true);
        i.putExtra("showstock", mIsShowStock);
        i.putExtra("searchProdColor", "1");

        i.putExtra("sthouse", Integer.valueOf(myapp.getEmpStoHouse()));     // Emp Storing House

        // REORDER_TO_FRONT brings an existing search activity instance forward instead of stacking
        // another.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(i, ACT_FIND_PROD);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Adds one to turn the zero-based month back into a calendar month and pads with
            // zeros, so month 2 and day 7 become "-03-07", the shape callDatePicker and the query
            // expect.
            String szSelDate = String.format("%04d-%02d-%02d", year, month + 1, day);

            ButtonDate.setText(szSelDate);

            // Cleared before reloading because GetButOrdData only appends; without this, rows from
            // the previous date would stay in the list.
            mListData.clear();
            mAdapter.notifyDataSetChanged();
            new GetButOrdData().execute();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACT_FIND_PROD:
                if(resultCode == Activity.RESULT_OK) {
                    Intent prodAddIntent = null;

                    // A RESULT_OK from the search screen is expected to carry extras holding the
                    // chosen product under "tblprod".
                    TblProd sProdData = data.getExtras().getParcelable("tblprod");

                    if (sProdData != null) {
                        // 제품 추가 액티비티
                        prodAddIntent = new Intent(this, WMSAutoOrdBuyEditProdActivity.class);

                        prodAddIntent.putExtra("bizmode", 0);
                        // 'A' is a char, so it is stored as a char extra and the edit screen must
                        // read it as one.
                        prodAddIntent.putExtra("saveMode", 'A');
                        prodAddIntent.putExtra("is_same_existed", false);
                        prodAddIntent.putExtra("orddate", ButtonDate.getText().toString());
                        prodAddIntent.putExtra("deldate", "");
                        prodAddIntent.putExtra("tblprod", sProdData);
                        prodAddIntent.putExtra("barcodetype", 0);
                        prodAddIntent.putExtra("is_autosave", false);
                        prodAddIntent.putExtra("ordno", "");
                        prodAddIntent.putExtra("m_bPassLimitbaln", false);  // 한도액 세팅 패스여부

                        // The edit screen's result comes back here under ACT_PROD_ADD.
                        startActivityForResult(prodAddIntent, ACT_PROD_ADD);
                    }
                }
                break;
            case ACT_PROD_ADD:
                if(resultCode == Activity.RESULT_OK) {

                    // midx arrives as a string extra and is parsed, so the edit screen must return
                    // a decimal integer string.
                    int midx = Integer.parseInt(data.getStringExtra("midx"));

                    TblOrdD sTblOrdD = data.getExtras().getParcelable("tblordd");
                    if (sTblOrdD != null) {

                        // DB card 구성
                        WMSAutoOrdBuyData bData = new WMSAutoOrdBuyData();

                        bData.midx = midx;
                        bData.ocode = myapp.getOfcCode();
                        bData.reqdate = ButtonDate.getText().toString();
                        // TblOrdD carries the product code as a string, which is parsed into the
                        // row's int pcode.
                        bData.pcode = Integer.parseInt(sTblOrdD.pcode);
                        bData.pname = sTblOrdD.pname;
                        bData.pnorm = sTblOrdD.pnorm;
                        bData.qty = sTblOrdD.qnt;
                        bData.box_qty = sTblOrdD.box_qty;
                        bData.bowl_qty = 0;
                        bData.pce_qty = sTblOrdD.pce_qty;
                        bData.check_state = 0;

                        mListData.add(bData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the date button is handled here, so any other view routed to this listener does
            // nothing.
            if (view.getId() == R.id.ButtonDate) {
                String CurrentString = ButtonDate.getText().toString();

                if (DateTimeUtil.getNowDateTimeShort().equals(CurrentString)) {
                }

                callDatePicker();
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Editor actions with an id above 0, such as search or done, start the search, while
            // IME_NULL (0) is ignored; returning false leaves the event to default handling.
            if ((actionId > 0 && v.getId() == R.id.EditTextProdName)) {
                startActOnFindProd();
            }
            return false;
        }
    };

    // Loads the order requests for the selected date
    private class GetButOrdData extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... param) {

            // The INNER JOINs return a request row only when its product has matching product_m,
            // product_d rows for the same office and a product_category row. The LEFT JOIN keeps
            // rows with no matching customer, and IFNULL then gives cust_buy_code_d as -1.
            String querystr = "SELECT a.*, p.code1 AS pcode1, p.code2 AS pcode2, c.comp_name AS cname, c.code AS ccode, p.packqty, p.bowlpackqty, IFNULL(d.cust_buy_code_d, -1) AS cust_buy_code_d, p.tax_yn";
                    querystr += " FROM wms_auto_ordlist AS a";
                    querystr += " INNER JOIN product_m AS p ON a.pcode = p.code";
                    querystr += " INNER JOIN product_d AS d ON p.code = d.pcode AND a.ocode = d.ocode";
                    querystr += " INNER JOIN product_category AS f ON p.prod_cate_code = f.code";
                    querystr += " LEFT JOIN customers AS c ON d.cust_buy_code_d = c.code";
                    querystr += " WHERE";
                    // Filters to the date shown on the button and the current office code.
                    querystr += "  a.reqdate = '" + ButtonDate.getText().toString() + "'";
                    querystr += " AND";
                    querystr += " a.ocode = " + myapp.getOfcCode();
                    // Rows come grouped by customer name, then alias, and within those by midx.
                    querystr += " ORDER BY a.reqdate, c.comp_name, c.comp_alias, a.midx";

            return WebUtil.getJSArraySQL(querystr);
        }
        @Override
        protected void onPostExecute(JSONArray jsArray) {
            super.onPostExecute(jsArray);

            // A null result skips parsing, and the empty-list message below then shows if nothing
            // was loaded before.
            if(jsArray != null) {
                try {
                    // Only the columns the row object holds are read; the joined customer and
                    // product columns in the query go unused here.
                    for(int i=0; i < jsArray.length(); i++) {
                        WMSAutoOrdBuyData bData = new WMSAutoOrdBuyData();

                        bData.midx = jsArray.getJSONObject(i).getInt("midx");
                        bData.ocode = jsArray.getJSONObject(i).getInt("ocode");
                        bData.reqdate = jsArray.getJSONObject(i).getString("reqdate");
                        bData.pcode = jsArray.getJSONObject(i).getInt("pcode");
                        bData.pname = jsArray.getJSONObject(i).getString("pname");
                        bData.pnorm = jsArray.getJSONObject(i).getString("pnorm");
                        bData.qty = jsArray.getJSONObject(i).getDouble("qty");
                        bData.box_qty = jsArray.getJSONObject(i).getDouble("box_qty");
                        bData.bowl_qty = jsArray.getJSONObject(i).getDouble("bowl_qty");
                        bData.pce_qty = jsArray.getJSONObject(i).getDouble("pce_qty");
                        bData.check_state = jsArray.getJSONObject(i).getInt("check_state");


                        mListData.add(bData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mListData.clear();
                    mAdapter.notifyDataSetChanged();
                    MJToast.Show(getApplicationContext(), "발주요청 데이터를 불러오지 못했습니다.");
                    return;
                }
            }

            // Reached after a successful parse or a null result; an empty list means no requests
            // exist for the date.
            if (mListData.size()==0) {
                MJToast.Show(getApplicationContext(), "해당 날짜에 발주요청건이 없습니다.");
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
