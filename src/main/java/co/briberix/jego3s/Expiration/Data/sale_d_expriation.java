/*
 * Plain holder for one sale line's expiration entry; isSelect starts false, and the other fields
 * start at zero or empty.
 */
package co.briberix.jego3s.Expiration.Data;

public class sale_d_expriation {
    public int midx = 0;
    public String seq = "";
    public int pcode = 0;
    public String pname = "";
    public String pnorm = "";
    public int expriation_seq = 0;
    public String expriation_date = "";
    public double qty = 0.0;
    public String expriation_midx = "";
    public String data_created = "";

    public boolean isSelect = false;


}
