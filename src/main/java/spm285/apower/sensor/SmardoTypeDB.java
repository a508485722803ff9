/*
 * Stores one row per device in a single SQLite table keyed by UUID and maps rows to
 * SmardoTypeField objects. Every operation opens the database file at a fixed path, runs its
 * statement and closes it again, reusing the static handle _MTDB_sld. LoadSmardoTypeDB must run
 * first, because it is the only call that may create the file and table; the reads and writes open
 * with OPEN_READWRITE. Insert, update and delete build their SQL text with String.format and
 * escapeSql, then pass it to exeSQLCMD. Failures are logged and never thrown to callers.
 */
package spm285.apower.sensor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmardoTypeDB
{
	
	static String SmardoTypesDBName="SmardoTypesDB";
	/**
	 * Every method that opens the database reassigns this handle; no connection is meant to stay
	 * open between calls.
	 */
	static SQLiteDatabase _MTDB_sld;
	
	public static void  LoadSmardoTypeDB( ) { 
		try { 
			_MTDB_sld = SQLiteDatabase.openDatabase("/data/data/aione.aione/SmardoTypesDB"  
					, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			
			// "create table if not exists" makes this repeatable: on later launches the existing
			// table and its rows are kept.
			String   sql = "create table if not exists "+ SmardoTypesDBName +"(UUID TEXT primary key , DevName TEXT, SmardoType TEXT"
					+ " ,ShowInCtrlboard TEXT , IP TEXT, Port TEXT"
					+ " , PrmKey_GotJSFile TEXT , WANRouterName TEXT, ScheduleEnable TEXT,AlertEnable TEXT"
					+ " , AlertMsg_PrmKey TEXT)";

			_MTDB_sld.execSQL(sql); 
			_MTDB_sld.close();
		}catch(Exception e){ 
			Log.d("exception!! LoadSmardoTypesDB Data Error! ", e.toString()); 
		}		
	}
	// Getting  Smardo Objects based on SQL query string
	public static List<SmardoTypeField> getAllSmardoTypesDatabySQLstr(String querySQL)   {
		List<SmardoTypeField>  Items1 = new ArrayList<SmardoTypeField>();
		try { 
				// OPEN_READWRITE does not create the file, so before LoadSmardoTypeDB has run this
				// open throws; the error is logged and an empty list is returned.
				_MTDB_sld = SQLiteDatabase.openDatabase("/data/data/aione.aione/SmardoTypesDB"  
						, null, SQLiteDatabase.OPEN_READWRITE);
			 
				// Executing the given SQL query.
				String selectQuery = querySQL;
				// querySQL runs exactly as given, and rows are read by index 0 to 10, so callers
				// must select all eleven columns in table order, for example SELECT * FROM
				// SmardoTypesDB.
				Cursor cursor = _MTDB_sld.rawQuery(selectQuery, null);
				
				if (cursor != null){
					if (cursor.moveToFirst())       {
						do {
						            SmardoTypeField TypeField = new SmardoTypeField();     
						            TypeField.UUID = cursor.getString(0);
						            TypeField.DevName = cursor.getString(1);
						            TypeField.SmardoType = cursor.getString(2);
						            TypeField.ShowInCtrlboard = cursor.getString(3);				 
						            TypeField.IP = cursor.getString(4);
						            TypeField.Port = cursor.getString(5);
						            TypeField.PrmKey_GotJSFile = cursor.getString(6);
						            
						            TypeField.WANRouterName = cursor.getString(7);
						            TypeField.ScheduleEnable = cursor.getString(8);
						            TypeField.AlertEnable = cursor.getString(9);
						            TypeField.AlertMsg_PrmKey = cursor.getString(10);
						            
						            Items1.add(TypeField);           
							 
							} while (cursor.moveToNext());  
						
						 cursor.close();
					}  
			    }
				         
				_MTDB_sld.close();

		}catch(Exception e){ 
			Log.d("exception!! getAllSmardoTypesDatabySQLstr Data Error! ", e.toString()); 
		}
		
		// If an error occurs partway through reading, the list holds only the rows read before it.
		return Items1; 
		
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal; null stays "null".
	static String escapeSql(String value)
	{
		// Example: O'Brien becomes O''Brien, so the quote stays inside the literal.
		return String.valueOf(value).replace("'", "''");
	}
	
	public static void InsertSmardoTypesDB(SmardoTypeField TypeField) { 		
		// UUID is the primary key, so inserting a UUID that is already stored fails in execSQL;
		// exeSQLCMD logs the error and the existing row stays unchanged.
		String sql = String.format("INSERT INTO %s (UUID, DevName ,SmardoType,ShowInCtrlboard , IP, Port"
				+ " , PrmKey_GotJSFile , WANRouterName , ScheduleEnable ,AlertEnable , AlertMsg_PrmKey ) VALUES ('%s','%s','%s','%s','%s','%s'"
				+ " ,'%s' ,'%s','%s' , '%s' ,'%s')", 
		SmardoTypesDBName, escapeSql(TypeField.UUID),escapeSql(TypeField.DevName),escapeSql(TypeField.SmardoType),escapeSql(TypeField.ShowInCtrlboard),escapeSql(TypeField.IP),escapeSql(TypeField.Port),
		escapeSql(TypeField.PrmKey_GotJSFile),escapeSql(TypeField.WANRouterName),escapeSql(TypeField.ScheduleEnable),escapeSql(TypeField.AlertEnable),escapeSql(TypeField.AlertMsg_PrmKey)	);
		
		exeSQLCMD(sql);
		
	}
    public static void UpdateSmardoTypesDB(SmardoTypeField TypeField)
    {
 		
		// The WHERE clause matches by UUID and writes the same UUID back, so the key itself cannot
		// be changed this way; if no row matches, nothing changes and no error is raised.
		String sql = String.format( "UPDATE %s SET UUID ='%s', DevName ='%s', SmardoType ='%s'"
				+ ",  ShowInCtrlboard ='%s', IP ='%s' ,  Port= '%s', PrmKey_GotJSFile='%s'"
				+ ", WANRouterName='%s', ScheduleEnable='%s', AlertEnable='%s', AlertMsg_PrmKey='%s'  WHERE UUID='%s'", 
				SmardoTypesDBName, escapeSql(TypeField.UUID),escapeSql(TypeField.DevName),escapeSql(TypeField.SmardoType),
				escapeSql(TypeField.ShowInCtrlboard),escapeSql(TypeField.IP),escapeSql(TypeField.Port),escapeSql(TypeField.PrmKey_GotJSFile),escapeSql(TypeField.WANRouterName),
				escapeSql(TypeField.ScheduleEnable),escapeSql(TypeField.AlertEnable),escapeSql(TypeField.AlertMsg_PrmKey), escapeSql(TypeField.UUID)		 );

		
		exeSQLCMD(sql);
    }

    public static void DelSmardoTypesDB(SmardoTypeField TypeField)
    {
		// Because UUID is unique, at most one row is deleted, and an unknown UUID deletes nothing.
		String sql = String.format("DELETE FROM %s WHERE UUID='%s'",
		SmardoTypesDBName, escapeSql(TypeField.UUID));
		
		exeSQLCMD(sql);
    }
    
    static void exeSQLCMD(String sql)
    {try {
		_MTDB_sld = SQLiteDatabase.openDatabase("/data/data/aione.aione/SmardoTypesDB"  
				, null, SQLiteDatabase.OPEN_READWRITE);
			
		// execSQL runs a single statement and returns no rows, so it serves the insert, update and
		// delete paths but not queries.
		_MTDB_sld.execSQL(sql);
		
		_MTDB_sld.close();
	} catch (Exception e) {
		Log.e("exception!! exeSQLCMD Data Error! ", e.toString());
	}
    }
     
     
}
