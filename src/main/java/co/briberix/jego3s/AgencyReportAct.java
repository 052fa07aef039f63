/*
 * Plugs the agency sales report into SgReportAct by supplying its layout, title, list adapter,
 * scanner registration, row conversion and sort order. Each JSON row handed to addRow becomes one
 * AgencyReportItem in the shared mArrList. That item is tagged with the business-site code,
 * company name and agency label taken from the DB_OPEN_INFO it came from. The items are ordered by
 * getOrder's comparator, which compares agency names.
 */
package co.briberix.jego3s;

import android.widget.BaseAdapter;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.adt.AgencyReportAdt;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

import java.text.Collator;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 성경 실적조회 - 대리점별 매출실적. 선택한 사업장/대리점의 대리점 DB(office_x_agency)를 차례로 조회한다.
 */
public class AgencyReportAct extends SgReportAct<AgencyReportAdt.AgencyReportItem> {

    /**
     * Set by createAdapter and needed by addRow, because AgencyReportItem is an inner class built
     * through this adapter instance; addRow must therefore run only after createAdapter.
     */
    private AgencyReportAdt mListAdapt;

    @Override
    protected int getLayoutId() {
        return R.layout.agencyreport;
    }

    @Override
    protected String getReportName() {
        return "대리점별 매출실적";
    }

    @Override
    protected BaseAdapter createAdapter() {
        return mListAdapt = new AgencyReportAdt(this, R.layout.agencyreport_row, mArrList, myapp);
    }

    @Override
    protected void setScannerTarget(String scannerKind) {
        // Registers this activity in the static field of the matching scanner helper. Any kind
        // other than "XPDA" or "PM500", including "none", goes to PM90. scannerKind must be
        // non-null because equals is called on it.
        if (scannerKind.equals("XPDA")) {
            XPDAScannerProcess.mAgencyReportAct = this;
            XPDAScannerProcess.mActivityName = "mAgencyReportAct";
        } else if (scannerKind.equals("PM500")) {
            PM500ScannerUtill.mAgencyReportAct = this;
            PM500ScannerUtill.mActivityName = "mAgencyReportAct";
        } else {
            PM90ScannerUtill.mAgencyReportAct = this;
            PM90ScannerUtill.mActivityName = "mAgencyReportAct";
        }
    }

    @Override
    protected void addRow(DB_OPEN_INFO dbInfo_p, JSONObject jObj) throws JSONException {
        // The getInt, getString and getDouble calls throw JSONException when a key is missing or
        // cannot be converted. The last argument labels the agency as "[id] name", e.g. id 7 and
        // name "Central" give "[7] Central".
        mArrList.add(mListAdapt.new AgencyReportItem(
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
                "[" + dbInfo_p.agency_id + "] " + dbInfo_p.agency_name));
    }

    @Override
    protected Comparator<AgencyReportAdt.AgencyReportItem> getOrder() {
        return myComparator_AgencyName;
    }

    // 대리점명 순 (같은 대리점 안에서는 조회 순서 유지)
    private static final Comparator<AgencyReportAdt.AgencyReportItem> myComparator_AgencyName =
            new Comparator<AgencyReportAdt.AgencyReportItem>() {
                // Collator.getInstance() follows the device's default locale, so Hangul names sort
                // by that locale's collation rules rather than by raw char codes.
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(AgencyReportAdt.AgencyReportItem o1, AgencyReportAdt.AgencyReportItem o2) {
                    return collator.compare(o1.agency_name, o2.agency_name);
                }
            };
}
