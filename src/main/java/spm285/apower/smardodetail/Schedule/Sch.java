/*
 * Holds one schedule entry as public decimal-text fields, plus the string constants, the date
 * pattern and the limits that go with it; the other classes read and write the fields directly.
 */
package spm285.apower.smardodetail.Schedule;

public class Sch {
	public static final String Sch_idStr = "ID";              	// 01
	public static final String Sch_enStr = "EN";              	// 02
	public static final String Sch_startHrStr = "STHr";       	// 03
	public static final String Sch_startMinStr = "STMin";     	// 04
	public static final String Sch_stopHrStr = "SPHr";      	// 05
	public static final String Sch_stopMinStr = "SPMin";    	// 06
	public static final String Sch_repeatStr = "REP";         	// 07
	public static final String Sch_systimeStr = "SystemTime"; 	// 08
	public static final String Sch_utcStr = "UTC";       	// 09
	public static final String Sch_allDisableStr = "AllSchDisa"; 		// 10
	public static final String Sch_listnumStr = "ListNum"; 		// 11
	public static final String Sch_labelStr = "Label"; 				// 12
	
	public static final String Apower_DateFormation = "yyyy-MM-dd-HH:mm";
		
	public static final int ApowerSchMax = 7;  	
	public static final int ApowerSchLabelen = 30; 
	
	public String ID;
	/**
	 * Holds "49" (the code of '1') for on and "48" for off, so readers compare Integer.valueOf of
	 * it with '1'.
	 */
	public String Enable;
	public String StartHr;
	public String StartMin;
	public String StopHr;
	public String StopMin;
	/**
	 * Decimal text of a 7-bit day mask: bit i set means day i of the schday array, so 127 is every
	 * day and 0 is none.
	 */
	public String Repeat;
	/**
	 * Set on save to the raw zone offset in tenths of an hour, truncated.
	 */
	public Integer UTC;
	public String Label;
}
