/*
 * Stores one cost string (Yuan1) for each device UUID in a SQLite file under the app's data
 * directory. LoadCalCostDB must run first, because it sets DBPath and creates the table. Every
 * later call opens the file by that path, runs one statement and closes it. Values are placed in
 * the SQL text with single quotes doubled by escapeSql.
 */
package spm285.apower.smardodetail.calcost;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import spm285.apower.apower.SmardoTypeField;

public class CalCostDB {
    static String DBFileName = "CalCostDB";
    static String DBPath = new String();
    /**
     * A shared handle that each method reassigns and closes before it returns.
     */
    static SQLiteDatabase _MTDB_sld;

    public static void LoadCalCostDB() {
        // DBPath is set only here, so every other method depends on this call having run first.
        DBPath = String.format("/data/data/stt.spm285.apower/%s", DBFileName);
        try {
            _MTDB_sld = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = "create table if not exists CalCostDB(" +
                    "UUID TEXT primary key," +
                    "Yuan1 TEXT " +
                    ")";
            _MTDB_sld.execSQL(sql);
            _MTDB_sld.close();
        } catch (Exception e) {
            Log.d("CalCostDB exception!! LoadCalCostDB Data Error! ", e.toString());
        }
    }

    public static CalcostFld getCalCostDataFromDB(SmardoTypeField thisSmardo) {
        CalcostFld results = new CalcostFld();
        Cursor cursor=null;
        try {
            _MTDB_sld = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
            String querySQL = String.format("SELECT * FROM CalCostDB WHERE UUID='%s'", escapeSql(thisSmardo.UUID));
            cursor = _MTDB_sld.rawQuery(querySQL, null);
            // A missing row sets UUID to the string "NULL", which CalCostTabVC checks in order to
            // add a default row.
            if(cursor!=null && cursor.moveToFirst()) {
                results.UUID=cursor.getString(0);
                results.Yuan1=cursor.getString(1);
                cursor.close();
            }
            else
                results.UUID="NULL";
            _MTDB_sld.close();
        } catch (Exception e) {
            Log.d("CalCostDB exception!! getCalCostDataFromDB Data Error! ", e.toString());
            if (cursor != null)
                cursor.close();
            if (_MTDB_sld != null)
                _MTDB_sld.close();
        }
        return results;
    }

    public static void insertCalCostDB(CalcostFld thisFld){
        String sql =String.format(
        "INSERT INTO CalCostDB(UUID ," +
                                 "Yuan1 " +
                                      ") VALUES " +
                               "('%s','%s')"
                               ,escapeSql(thisFld.UUID)
                               ,escapeSql(thisFld.Yuan1)
        );
        exeSQLCMD(sql);

    }
    public static void UpdateCalCostDB(CalcostFld thisFld){
        String sql =String.format(
        "UPDATE CalCostDB  SET " +
        " UUID ='%s',"  +
        " Yuan1 ='%s'"
        + " WHERE UUID='%s'"
        ,escapeSql(thisFld.UUID)
        ,escapeSql(thisFld.Yuan1)
        ,escapeSql(thisFld.UUID)
        );
        exeSQLCMD(sql);
    }
    static void exeSQLCMD(String sql) {
        try {
            _MTDB_sld = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
            _MTDB_sld.execSQL(sql);
            _MTDB_sld.close();
        } catch (Exception e) {
            Log.e("CalCostDB exception!! exeSQLCMD Data Error! ", e.toString());
            if (_MTDB_sld != null)
                _MTDB_sld.close();
        }
    }

    // Doubles single quotes so a value can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // For example, 3'5 becomes 3''5. A null value stays null, and %s then writes the text null
        // inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
