/*
 * Wraps the SQLite file ELDB under the app's data directory, whose EventLog table stores alert
 * entries keyed by Datetime. Every helper opens the database, runs one statement and closes it
 * again, so no connection stays open between calls. LoadAlertmsgDB must be called first: it sets
 * the static DBPath that the other methods open and creates the table if needed. Reads build
 * alertmsgFld objects column by column and recount unread entries into the static UnRead. Writes
 * go through exeSQLCMD, which logs failures instead of throwing.
 */
package spm285.apower.alertmsg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class alertmsgDB {

 /**
  * Reflects only the most recent read. getAllalertmsgbySQLStr resets it and counts the rows its
  * query returned, and getRecCount overwrites it with the count of all unread rows.
  */
 public static int UnRead=0;

/*
alertmsg = {	"Datetime" ,"UUID" ,"typeid", "DevName", "ELNum", "Level" ,"Descrp" , "Read" ,"RuleName"   }
*/ 
 
 static SQLiteDatabase _MTDB_sld;
 static String DBPath=new String();
 static String DBFileName = "ELDB";
 
 //For Load a Exist DB
 public static void LoadAlertmsgDB()
 {
     DBPath=String.format("/data/data/stt.spm285.apower/%s", DBFileName);
     //init MT DB Struct
     try {
           // Only this open may create the file; the other methods open with flags 0, read-write
           // only, and fail if the file does not exist.
           _MTDB_sld = SQLiteDatabase.openDatabase( DBPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
           String  sql = "create table if not exists EventLog(Datetime TEXT primary key,UUID TEXT,typeid TEXT, " +
                                "DevName TEXT, ELNum TEXT, Level TEXT,  Descrp TEXT , Read TEXT ,RuleName TEXT )";
          _MTDB_sld.execSQL(sql);
           _MTDB_sld.close();
       }
       catch (Exception e) {
           Log.d("exception!! LoadAlertmsgDB Data Error! ",e.toString());
          _MTDB_sld.close();
       }

 }
 

 
 public static void updatealertmsgToDB(alertmsgFld thisMsg) {

       // Datetime is set to its own value and used as the match key, so at most one row, the one
       // with the same primary key, changes.
       String sql = "UPDATE EventLog  SET  Datetime =?, UUID =?, typeid =?, " +
            "DevName =?, ELNum =? ,Level =?, Descrp=?, Read=?, RuleName=? WHERE Datetime=?";
       Log.e("alertmsgDB","updatealertmsgToDB sql cmd= " + sql);
       // Smardotype is written into the typeid column.
       exeSQLCMD(sql,
            thisMsg.Datetime, thisMsg.UUID, thisMsg.Smardotype,thisMsg.DevName, thisMsg.ELNum, thisMsg.Level,
            thisMsg.Descrp, thisMsg.Read, thisMsg.RuleName, thisMsg.Datetime);

 }
 


 public static void insertalertmsgToDB(alertmsgFld thisMsg) {

       //add alertDB
        String sql = "INSERT INTO EventLog (Datetime, UUID ,typeid, " +
            "DevName ,ELNum ,Level ,Descrp , Read , RuleName) VALUES (?,?,?,?,?,?,?,?,?)";
        exeSQLCMD(sql,
            thisMsg.Datetime, thisMsg.UUID, thisMsg.Smardotype,thisMsg.DevName, thisMsg.ELNum, thisMsg.Level,
            thisMsg.Descrp, thisMsg.Read, thisMsg.RuleName);
  }

 public static void DelAalertmsgToDB(alertmsgFld thisMsg) {

       String sql = "DELETE FROM EventLog WHERE Datetime=?";
       Log.e("alertmsgDB","DelAalertmsgToDB sql cmd= " + sql);
       exeSQLCMD(sql, thisMsg.Datetime);

 }
	 
 

 
 /**
  * Column indexes 0 to 8 follow the order of the CREATE TABLE statement, so the query must return
  * EventLog's columns in that order, as SELECT * does. If an error is thrown mid-loop, such as a
  * Read value that is not a number, it is logged and the rows read so far are returned.
  */
 public static List<alertmsgFld> getAllalertmsgbySQLStr( String querySQL ) {
	    List<alertmsgFld> results = new ArrayList<alertmsgFld>();
	    UnRead=0;
	    Cursor cursor=null;
	  	try {
	    	  _MTDB_sld= SQLiteDatabase.openDatabase(DBPath, null, 0);
	    	  cursor = _MTDB_sld.rawQuery(querySQL, null);
    	      if (cursor!=null) {
                   if(cursor.moveToFirst()){
                         do {
                            alertmsgFld thisMsg = new alertmsgFld();
                            thisMsg.Datetime=cursor.getString(0);
                            thisMsg.UUID=cursor.getString(1);
                            thisMsg.Smardotype=cursor.getString(2);
                            thisMsg.DevName=cursor.getString(3);
                            thisMsg.ELNum=cursor.getString(4);
                            thisMsg.Level=cursor.getString(5);
                            thisMsg.Descrp=cursor.getString(6);
                            thisMsg.Read=cursor.getString(7);
                            thisMsg.RuleName=cursor.getString(8);
                            //Get Unread Cnt
                            if (Integer.valueOf(thisMsg.Read)==0)
                            	UnRead++;
                            results.add(thisMsg);
                   
                         } while (cursor.moveToNext());
                         cursor.close();
                   	  }
	    	  }
	          _MTDB_sld.close();

	      } catch (Exception e) {
	          Log.d("exception!! getAllalertmsgbySQLStr Data Error! ",e.toString());
	          if (cursor!=null)
	              cursor.close();
	          _MTDB_sld.close();
	      }
  	  
		 return results;
	    
  }
 
 /**
  * Counts rows whose Read text is exactly '0', unlike the read loop, which parses Read as an
  * integer. The result is also stored in UnRead.
  */
 public int getRecCount( ) {
        String countQuery = "SELECT * FROM EventLog WHERE Read='0'";
        _MTDB_sld = SQLiteDatabase.openDatabase( DBPath, null, 0);
        Cursor cursor = _MTDB_sld.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
       _MTDB_sld.close();
        UnRead=cnt;
        return cnt;
        
 }

 
 /**
  * Each argument is bound as its String.valueOf text, so a null field is stored as the text
  * "null". Errors are only logged, so callers cannot tell whether the statement ran.
  */
 static void  exeSQLCMD(String sql, Object... bindArgs){
      try {
			_MTDB_sld = SQLiteDatabase.openDatabase( DBPath, null, 0);
	          // values are bound as their text form
	          String[] args = new String[bindArgs.length];
	          for (int i = 0; i < bindArgs.length; i++)
	              args[i] = String.valueOf(bindArgs[i]);
	          _MTDB_sld.execSQL(sql, args);
	          _MTDB_sld.close();
	  
	      } catch (Exception e) {
	          Log.e("exception!! exeSQLCMD Data Error! ",e.toString());
	          _MTDB_sld.close();
	      }

 }

}
