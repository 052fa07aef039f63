/*
 * Plain holder for one incoming expiration record; numeric fields start at -1, text fields start
 * empty, and isSelect starts false.
 */
package co.briberix.jego3s.Expiration.Data;

public class ExpriationInData {
    public int midx = -1;
    public String dealdate = "";
    public int pcode = -1;
    public double qty= 0.0;
    public int in_type = -1;
    public String expriation_date = "";
    public String pname = "";
    public String pnorm = "";
    public String pcode1 = "";
    public boolean isSelect = false;

}
