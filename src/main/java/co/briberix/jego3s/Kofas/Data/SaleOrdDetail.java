/*
 * One order-detail row; checked is toggled by the row checkbox, and wrapState_Orig picks the wrap
 * label and its color.
 */
package co.briberix.jego3s.Kofas.Data;

public class SaleOrdDetail {

    public boolean checked = false;

    public int midx = 0;
    public int seq = 0;
    public String pname = "";
    public String pnorm = "";
    public double qnt = 0;

    public int wrapState = 0;
    public int wrapState_Orig = 0;
    public boolean isEnable = true;
    public String empName = "";

    public String code2 = "";
}
