/*
 * Fills in the product sales report on top of SgReportAct, supplying its layout, title, adapter,
 * scanner registration and the conversion of each JSON row into a ProductReportItem. Rows from
 * every queried agency database are merged into mArrList by code1 and product name, and the list
 * is ordered by code1.
 */
package co.briberix.jego3s;

import android.widget.BaseAdapter;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.adt.ProductReportAdt;
import co.briberix.jego3s.xpda.XPDAScannerProcess;

import java.text.Collator;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 성경 실적조회 - 품목별 매출실적. 선택한 사업장/대리점의 대리점 DB(office_x_agency)를 차례로 조회한다.
 */
public class ProductReportAct extends SgReportAct<ProductReportAdt.ProductReportItem> {

    private ProductReportAdt mListAdapt;

    @Override
    protected int getLayoutId() {
        return R.layout.productreport;
    }

    @Override
    protected String getReportName() {
        return "품목별 매출실적";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is kept in a field because addRow needs it to create the inner
        // ProductReportItem instances.
        return mListAdapt = new ProductReportAdt(this, R.layout.productreport_row, mArrList, myapp);
    }

    @Override
    protected void setScannerTarget(String scannerKind) {
        // Any kind other than XPDA or PM500 is routed to the PM90 helper.
        if (scannerKind.equals("XPDA")) {
            XPDAScannerProcess.mProductReportAct = this;
            XPDAScannerProcess.mActivityName = "mProductReportAct";
        } else if (scannerKind.equals("PM500")) {
            PM500ScannerUtill.mProductReportAct = this;
            PM500ScannerUtill.mActivityName = "mProductReportAct";
        } else {
            PM90ScannerUtill.mProductReportAct = this;
            PM90ScannerUtill.mActivityName = "mProductReportAct";
        }
    }

    @Override
    protected void addRow(DB_OPEN_INFO dbInfo_p, JSONObject jObj) throws JSONException {
        // Every row must carry all nine fields; a missing or wrongly typed field throws
        // JSONException to the caller.
        addItem(mListAdapt.new ProductReportItem(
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

    @Override
    protected Comparator<ProductReportAdt.ProductReportItem> getOrder() {
        return myComparator_Code1;
    }

    // 여러 대리점의 자료를 품목별로 합친다.
    private void addItem(ProductReportAdt.ProductReportItem item) {
        // Linear search over the merged rows; an item matches only when both code1 and pname are
        // equal.
        for (ProductReportAdt.ProductReportItem the : mArrList) {
            if (the.code1.equals(item.code1) && the.pname.equals(item.pname)) {
                double qnt = the.qnt + item.qnt;
                // The price becomes a quantity-weighted average, so 2 at 100 merged with 3 at 200
                // gives (200 + 600) / 5 = 160. A zero total quantity yields price 0 instead of
                // dividing by zero, and this must run before the.qnt is overwritten.
                the.price = (qnt == 0) ? 0 : (the.price * the.qnt + item.price * item.qnt) / qnt;
                the.qnt = qnt;
                the.dc += item.dc;
                the.sup_amt += item.sup_amt;
                the.vat += item.vat;
                the.tot_amt += item.tot_amt;
                return;
            }
        }
        // With no match, the item is added as a new row.
        mArrList.add(item);
    }

    // 품번 순
    private static final Comparator<ProductReportAdt.ProductReportItem> myComparator_Code1 =
            new Comparator<ProductReportAdt.ProductReportItem>() {
                // Collator of the default locale, so code1 values are ordered by locale rules
                // rather than by raw char values.
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(ProductReportAdt.ProductReportItem o1, ProductReportAdt.ProductReportItem o2) {
                    return collator.compare(o1.code1, o2.code1);
                }
            };
}
