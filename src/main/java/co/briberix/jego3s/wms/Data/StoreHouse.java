/*
 * Plain mutable holder of a storehouse's ocode, scode and name.
 */
package co.briberix.jego3s.wms.Data;

public class StoreHouse  {
    public int ocode;
    public int scode;
    public String name;

    public StoreHouse() {

    }
}
