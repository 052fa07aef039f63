/*
 * Holds one schedule entry: start date, start time, subject, note and a charge code.
 */
package co.briberix.jego3s.adt;

public class ScheduleData
{
	public String StartDate = "";
	public String StartTime = "";
	public String Subject = "";
	public String Note = "";
	public int Charge_code = -1;
}
