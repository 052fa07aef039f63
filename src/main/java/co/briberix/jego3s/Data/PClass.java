/*
 * Holds a name, code and full path as strings; FullPath starts as a single quote character, not an
 * empty string.
 */
package co.briberix.jego3s.Data;

public class PClass {
    public String Name = "";
    public String Code = "";
    public String FullPath = "'";

    public PClass(){
        Name = "";
        Code = "";
        FullPath = "'";
    }
}
