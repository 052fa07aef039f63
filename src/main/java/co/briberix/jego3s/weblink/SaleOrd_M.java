/*
 * Holds one order header shown in the delivery check list: ids, dates, route, state code, company,
 * total amount, line count, driver and creator.
 */
package co.briberix.jego3s.weblink;

public class SaleOrd_M {
    public int midx = -1;
    public String ordDate = "";
    public String deliverydate = "";
    public int route = -1;
    public int ordstate = -1;
    public int ccode = -1;
    public String compName = "";
    public String compAlias = "";
    public int ocode = -1;
    public int charge_code = -1;
    public String remarks = "";
    public int gcode = -1;
    public double tot_amt = -1;
    public int count = 0;
    public int driverCode = -1;
    public String driverName = "";
    public String userName = "";
    public String dataCreated = "";

    /**
     * Resets fields to their declared defaults, except compAlias, driverCode, driverName, userName
     * and dataCreated, which keep their current values.
     */
    public void Clear() {
        midx = -1;
        ordDate = "";
        deliverydate = "";
        route = -1;
        ordstate = -1;
        ccode = -1;
        ocode = -1;
        charge_code = -1;
        remarks = "";
        gcode = -1;
        compName = "";
        tot_amt = -1;
        count = 0;
    }
}
