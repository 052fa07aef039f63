/*
 * Pairs a product code with a quantity.
 */
package co.briberix.jego3s.Expiration.Data;

public class ProductSetChild {
    public String pcode = "";
    public double qty = 0.0;
}
