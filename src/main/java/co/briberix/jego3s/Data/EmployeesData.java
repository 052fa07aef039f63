/*
 * Holds an employee's code, name and OCode; -1 marks a code as not yet set.
 */
package co.briberix.jego3s.Data;

public class EmployeesData {
	public int EmployeesCode = -1;
	public String Name = "";
	public int OCode = -1;
	
	public EmployeesData(){
		EmployeesCode = -1;
		Name = "";
		OCode = -1;
	}
}
