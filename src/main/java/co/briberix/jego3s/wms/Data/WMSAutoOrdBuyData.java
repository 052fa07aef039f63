/*
 * Plain mutable record of one auto-order purchase line. WMSAutoOrdBuyAdapter shows its box_qty, or
 * its pce_qty when box_qty is zero.
 */
package co.briberix.jego3s.wms.Data;

public class WMSAutoOrdBuyData {
    public double bowl_qty;
    public double box_qty;
    public int check_state;
    public int midx;
    public int ocode;
    public double pce_qty;
    public int pcode;
    public String pname;
    public String pnorm;
    public double qty;
    public String reqdate;

    public WMSAutoOrdBuyData() {

    }
}
