/*
 * Holds one statement summary: deal date and number, partner code and names, creation and update
 * stamps and their user codes, and count, quantity and total sums, plus an isChecked flag. The
 * constructor resets every field except isChecked, which relies on its false initializer.
 */
package co.briberix.jego3s.Data;

public class StateMentData{
	public int midx = 0;
	public String dealdate = "";
	public String dealnum = "";
	public int ccode = 0;
	public String data_created = "";
	public int data_creator = 0;
	public String data_updated = "";
	public int data_updater = 0;
	public String comp_name = "";
	public String comp_alias  = "";
	public double cnt =0;
	public double sumqty =0;
	public double sumtot =0;
	
	public boolean isChecked =false;
	
	public StateMentData(){
		midx = 0;
		dealdate = "";
		dealnum = "";
		ccode = 0;
		data_created = "";
		data_creator = 0;
		data_updated = "";
		data_updater = 0;
		comp_name = "";
		comp_alias  = "";
		cnt = 0;
		sumqty = 0;
		sumtot = 0;
	}

}
