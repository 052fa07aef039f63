/*
 * Office-level sales report. It uses the base class's per-product query and merges rows that come
 * from different agency databases of the same office into one row per product.
 */
package co.briberix.jego3s;

import android.widget.BaseAdapter;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.adt.SoleReportAdt;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 성경 실적조회 - 총판별 매출실적. 선택한 사업장/대리점의 대리점 DB(office_x_agency)를 차례로 조회한다.
 */
public class SoleReportAct extends SgReportAct<SoleReportAdt.SoleReportItem> {

    private SoleReportAdt mListAdapt;

    @Override
    protected int getLayoutId() {
        return R.layout.solereport;
    }

    @Override
    protected String getReportName() {
        return "총판별 매출실적";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // A typed reference is kept because addRow needs it to create the adapter's inner item
        // class.
        return mListAdapt = new SoleReportAdt(this, R.layout.solereport_row, mArrList, myapp);
    }

    @Override
    protected void setScannerTarget(String scannerKind) {
        // Any kind other than XPDA or PM500 is registered with the PM90 utility.
        if (scannerKind.equals("XPDA")) {
            XPDAScannerProcess.mSoleReportAct = this;
            XPDAScannerProcess.mActivityName = "mSoleReportAct";
        } else if (scannerKind.equals("PM500")) {
            PM500ScannerUtill.mSoleReportAct = this;
            PM500ScannerUtill.mActivityName = "mSoleReportAct";
        } else {
            PM90ScannerUtill.mSoleReportAct = this;
            PM90ScannerUtill.mActivityName = "mSoleReportAct";
        }
    }

    @Override
    protected void addRow(DB_OPEN_INFO dbInfo_p, JSONObject jObj) throws JSONException {
        // The office code and name come from the agency database row; the product figures come
        // from the query row, with pcode read as an int.
        addItem(mListAdapt.new SoleReportItem(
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
                jObj.getDouble("tot_amt")));
    }

    // 같은 총판(사업장)의 여러 대리점 자료는 품목별로 합친다.
    private void addItem(SoleReportAdt.SoleReportItem item) {
        // Rows match on office code, code1 and product name, not on pcode. The price is
        // re-averaged by quantity: 2 at 100 merged with 3 at 200 gives 160. A zero total quantity
        // gives price 0 instead of dividing by zero. The scan is linear over all rows already in
        // the list.
        for (SoleReportAdt.SoleReportItem the : mArrList) {
            if (the.ocode == item.ocode && the.code1.equals(item.code1) && the.pname.equals(item.pname)) {
                double qnt = the.qnt + item.qnt;
                the.price = (qnt == 0) ? 0 : (the.price * the.qnt + item.price * item.qnt) / qnt;
                the.qnt = qnt;
                the.dc += item.dc;
                the.sup_amt += item.sup_amt;
                the.vat += item.vat;
                the.tot_amt += item.tot_amt;
                return;
            }
        }
        mArrList.add(item);
    }
}
