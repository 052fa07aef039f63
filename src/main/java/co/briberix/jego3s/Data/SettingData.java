/*
 * Holds one setting entry with a key, header, body and location text and two check flags. The
 * constructor calls ClearData, so a new instance and a cleared one start from the same empty
 * strings and false flags.
 */
package co.briberix.jego3s.Data;

public class SettingData {
    public String key = "";
    public String Header = "";
    public String Body = "";
    public String Location = "";
    public boolean isUsedChecked = false;
    public boolean isCheckValue = false;

    public SettingData(){
        ClearData();
    }

    public void ClearData() {
        key = "";
        Header = "";
        Body = "";
        Location = "";
        isUsedChecked = false;
        isCheckValue = false;
    }
}
