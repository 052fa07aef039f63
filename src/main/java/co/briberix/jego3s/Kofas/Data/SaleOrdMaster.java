/*
 * One order header row; index is the shown row number, the three totals form the state text, and
 * isChecked drives the highlight.
 */
package co.briberix.jego3s.Kofas.Data;

public class SaleOrdMaster {

    public int index = 0;

    public int midx = 0;
    public String orddate = "";
    public int ccode = 0;
    public String custName = "";
    public String remarks = "";

    public double totalQnt = 0;
    public double totalWrap = 0;
    public double totalInComplete = 0;
    public boolean isChecked = false;
}
