/*
 * Holds one driver's numeric code and name; defaults -1 and empty.
 */
package co.briberix.jego3s.weblink;

public class DriverData {
    public int code = -1;
    public String name = "";
}
