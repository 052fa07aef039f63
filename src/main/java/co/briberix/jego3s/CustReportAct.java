/*
 * Builds the sales-by-customer report on top of SgReportAct. This subclass supplies the layout,
 * the list adapter and the scanner hookup. It also supplies the SQL run against each selected
 * agency database and the mapping of each result row into a CustReportItem. The customer filter
 * lives in mEdtCName, whose tag holds the chosen customer code. The field is enabled only once an
 * agency is picked and is filled from CustFindAct or a barcode; any manual edit drops the tag, so
 * the query falls back to all customers. Rows are finally ordered by agency name.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.EditText;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.adt.CustReportAdt;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAScannerProcess;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 성경 실적조회 - 거래처별 매출실적. 선택한 사업장/대리점의 대리점 DB(office_x_agency)를 차례로 조회한다.
 */
public class CustReportAct extends SgReportAct<CustReportAdt.CustReportItem> {

    /**
     * Request code that onActivityResult matches to recognise the result of the customer search.
     */
    private final int ACT_FIND_CUST = 0;

    private CustReportAdt mListAdapt;
    private EditText mEdtCName;
    /**
     * Last customer returned by CustFindAct; its code is also copied into the field's tag, which
     * is what the query actually filters on.
     */
    TblCust mTblCust;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping the right-hand drawable opens the customer search with the typed text. The tap
        // is ignored while no agency is selected, and returning true consumes the touch either
        // way.
        mEdtCName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtCName) {
            @Override
            public boolean onDrawableClick() {
                if (mEdtCName.isEnabled()) startActOnFindCust(false);
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custreport;
    }

    @Override
    protected String getReportName() {
        return "거래처별 매출실적";
    }

    @Override
    protected void initViews() {
        // mEdtCName is assigned before super.initViews() runs, so anything the base class does
        // during its own setup already finds the field.
        mEdtCName = (EditText) findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setEnabled(false); // 대리점을 선택해야 거래처 지정 가능
        super.initViews();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return mListAdapt = new CustReportAdt(this, R.layout.custreport_row, mArrList, myapp);
    }

    @Override
    protected void setScannerTarget(String scannerKind) {
        if (scannerKind.equals("XPDA")) {
            XPDAScannerProcess.mCustReportAct = this;
            XPDAScannerProcess.mActivityName = "mCustReportAct";
        } else if (scannerKind.equals("PM500")) {
            PM500ScannerUtill.mCustReportAct = this;
            PM500ScannerUtill.mActivityName = "mCustReportAct";
        } else {
            PM90ScannerUtill.mCustReportAct = this;
            PM90ScannerUtill.mActivityName = "mCustReportAct";
        }
    }

    @Override
    protected void onAgencyChanged() {
        // Agency index 0 disables the customer field and any other index enables it. Text and tag
        // are reset so a customer chosen under the previous agency never filters the new one.
        boolean enabled = ViewUtil.getEditTextCodeIndex(myapp, mSpinAgency, myapp.getAgency()) != 0;
        mEdtCName.setEnabled(enabled);
        mEdtCName.setText("");
        mEdtCName.setTag(null);
    }

    @Override
    public void ReadBarCodeData(String strData) {
        // A scan is used only when customer barcodes are enabled and the customer field is both
        // enabled and focused. The scanned text becomes the search string, and CustFindAct is told
        // it came from a barcode.
        if (mUseCustBarcode && mEdtCName.isEnabled() && mEdtCName.isFocused()) {
            mEdtCName.setText(strData);
            startActOnFindCust(true);
        }
    }

    private void startActOnFindCust(Boolean useBarcode) {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", 1);
        intent.putExtra("use_barcode", useBarcode);
        intent.putExtra("input_str", mEdtCName.getText().toString());
        intent.putExtra("get_fulldata", true);
        // The agency code is taken out of the agency field's text so that the customer search is
        // limited to that agency.
        intent.putExtra("IsAgencyId", ViewUtil.getCodeInText(mSpinAgency.getText().toString()));
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == ACT_FIND_CUST) {
            // The tag is cleared before setText and set again afterwards, because setText fires
            // txtCNameWatcher, which would otherwise wipe the new code. The shown text is the full
            // name or the alias, depending on the save_check_cust_name preference.
            mTblCust = intent.getExtras().getParcelable("tblcust");
            mEdtCName.setTag(null);
            if (mSharePref.getBoolean("save_check_cust_name", false))
                mEdtCName.setText(mTblCust.compname);
            else
                mEdtCName.setText(mTblCust.compalias);
            mEdtCName.setTag(mTblCust.code);
            RefreshSheetMain();
        }
    }

    private TextWatcher txtCNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text change, whether typed or set in code, invalidates the stored customer code,
            // so only a value picked through the search keeps a tag.
            if (mEdtCName.getTag() != null) mEdtCName.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected String GetSqlSelect(ArrayList<Object> params) {
        String sSQL = "SELECT IFNULL(c.code1,'') AS ccode1, c.comp_name, b.pcode, IFNULL(p.code1,'') AS code1, b.pname,";
        // The price column is a quantity-weighted average: lines of 10 at 100 and 30 at 200 give
        // (1000 + 6000) / 40 = 175. When the quantity sum is 0 the division yields NULL, and
        // IFNULL turns that into 0.
        sSQL += " SUM(b.qty) AS qty, IFNULL(SUM(b.price*b.qty)/SUM(b.qty),0) AS price, SUM(b.dc) AS dc,";
        sSQL += " SUM(b.sup_amt) AS sup_amt, SUM(b.vat) AS vat, SUM(b.tot_amt) AS tot_amt";
        sSQL += " FROM sale_m AS a";
        sSQL += " INNER JOIN sale_d AS b ON a.midx = b.midx";
        sSQL += " INNER JOIN customers AS c ON a.ccode = c.code";
        sSQL += " LEFT JOIN product_m AS p ON b.pcode = p.code";
        sSQL += " WHERE a.dealdate BETWEEN ? AND ?";
        // Parameters are appended in the same order as the ? placeholders: start date, end date,
        // then the customer code only when a tag is present.
        Collections.addAll(params, mBtnDate1.getText().toString(), mBtnDate2.getText().toString());
        if (mEdtCName.getTag() != null) {
            sSQL += " AND a.ccode = ?";
            params.add(mEdtCName.getTag().toString());
        }
        // Grouping by customer and product gives one row per customer/product pair for each agency
        // database that is read.
        sSQL += " GROUP BY a.ccode, c.code1, c.comp_name, b.pcode, p.code1, b.pname";
        sSQL += " ORDER BY c.comp_name, p.code1, b.pname";
        return sSQL;
    }

    @Override
    protected void addRow(DB_OPEN_INFO dbInfo_p, JSONObject jObj) throws JSONException {
        // Agency code and name come from the database being read, not from the SQL row. The agency
        // label is built as "[id] name", so id 7 named North becomes "[7] North".
        mArrList.add(mListAdapt.new CustReportItem(
                dbInfo_p.code,
                dbInfo_p.comp_name,
                jObj.getInt("pcode"),
                jObj.getString("code1"),
                jObj.getString("pname"),
                jObj.getDouble("qty"),
                jObj.getDouble("price"),
                jObj.getDouble("dc"),
                jObj.getDouble("sup_amt"),
                jObj.getDouble("vat"),
                jObj.getDouble("tot_amt"),
                "[" + dbInfo_p.agency_id + "] " + dbInfo_p.agency_name,
                jObj.getString("comp_name"),
                jObj.getString("ccode1")));
    }

    @Override
    protected Comparator<CustReportAdt.CustReportItem> getOrder() {
        return myComparator_AgencyName;
    }

    // 대리점명 순 (같은 대리점 안에서는 조회 순서 유지)
    private static final Comparator<CustReportAdt.CustReportItem> myComparator_AgencyName =
            new Comparator<CustReportAdt.CustReportItem>() {
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(CustReportAdt.CustReportItem o1, CustReportAdt.CustReportItem o2) {
                    // Compares with a Collator for the default locale, so names sort by that
                    // locale's rules instead of by raw char codes.
                    return collator.compare(o1.agency_name, o2.agency_name);
                }
            };
}
