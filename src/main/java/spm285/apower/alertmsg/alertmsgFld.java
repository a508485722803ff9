/*
 * Plain record for one EventLog row, plus the constants that go with alert entries: level codes,
 * key names, size limits, event texts and event numbers. Every field is a String. The list and
 * detail screens parse Level and Read as integers and compare Level against the ELLevr constants.
 * Objects are filled from query columns in alertmsgDB and written back through its insert, update
 * and delete helpers.
 */
package spm285.apower.alertmsg;

public class alertmsgFld {
	  /**
	   * Stored as text in Level. Only levels 1 and 2 select an icon in the list and detail
	   * screens; any other value clears it.
	   */
	  public static final int ELLevr_normal = 0;
	  public static final int ELLevr_important = 1;
	  public static final int ELLevr_UrageAlert = 2;

	  public  static final String   EL_eventnoStr     = "no" ;
	  public  static final String   EL_eventlevelStr  = "level" ; //0 normal 1 important 2 danger
	  public  static final String   EL_datetimeStr    = "date" ;
	  public  static final String   EL_descriptStr    = "descrp" ;
	  public  static final String   EL_GetPrmKeyStr   = "key" ;    // ELKey str 
	  public  static final String   EL_note1Str       = "note1" ;



	  public  static final int   Apower_ELMaxRec      = 1000 ;   // Max EL Record number
	  public  static final int   Apower_ELRemoveNum   = 100 ;
	  /**
	   * Matches the "yyyyMMddHHmmss" pattern that both screens use to parse Datetime.
	   */
	  public  static final int   Apower_ELDateLen     = 14   ;   // YYYYMMDDHHMMSS
	  public  static final int   Apower_EmailLen      = 50   ;
	  public  static final int   Apower_ELFilePathLen = 100   ;
	  public  static final int   Apower_ELDescpLen    = 300 ;    // Max EL Descrp Len

	  public  static final String   ELStr_TurnON          = "Event: Power ON" ;
	  public  static final String   ELStr_TurnOFF         = "Event: Power OFF" ;
	  public  static final String   ELStr_Booting         = "Event: System booting.." ;



	  public  static final String   ELStr_SchOFF        = "Evnet: Schedule Turn OFF" ;
	  public  static final String   ELStr_SchON         = "Evnet: Schedule Turn ON" ;

	 // EL number define 
	  public static final int    ELNum_EmailReciver  = 0 ;
	  public static final int    ELNum_VolOver     = 1 ;
	  public static final int    ELNum_VolLost      = 2 ;
	  public static final int    ELNum_OverLoading       = 3 ;
	  public static final int    ELNum_CurrOver             = 4 ;
	  public static final int    ELNum_CurrLost            = 	5 ;
	  public static final int     ELNum_Booting  = 	6 ;
	  public static final int     ELNum_PowerOFF = 	7 ;
	  public static final int     ELNum_PowerON  =8   ;
	  public static final int     ELNum_ScheduleOFF= 9    ;
	  public static final int     ELNum_ScheduleON  = 10  ;


	  /**
	   * Update and delete match rows on this value alone, and as the primary key it makes a second
	   * insert with the same second fail. That failure is only logged by exeSQLCMD.
	   */
	  public  String     Datetime ;  //yyyymmddHHMMSS 14Byte ,TEXT primary Key
	  public  String  UUID ;      // device UUID 
	  /**
	   * Stored in the EventLog column named typeid.
	   */
	  public  String  Smardotype ;      //main type
	  public  String  DevName ;       //Dev Name
	  public  String  ELNum ;
	  public  String  Level ;          //0 normal 1 important 2 danger
	  public  String  Descrp ;
	  public  String  Note1 ;
	  /**
	   * "0" means unread. The screens show the unread icon only for 0, and the detail screen sets
	   * "1" when an entry is viewed.
	   */
	  public  String  Read ;  
	  public  String  RuleName ;   
}
