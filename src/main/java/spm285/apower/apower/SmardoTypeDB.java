/*
 * Keeps one row per device UUID in the SQLite table SmardoTypesDB, at a fixed path, mapping eleven
 * text columns onto SmardoTypeField. LoadSmardoTypeDB creates the file and the table. The query
 * and write methods open with OPEN_READWRITE and close per call through the shared static handle.
 * Writes use formatted statements with ? placeholders and pass through exeSQLCMD, which binds
 * every value as text and logs failures instead of throwing them.
 */
package spm285.apower.apower;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmardoTypeDB {
    static SQLiteDatabase   _MTDB_sld ;
    /**
     * Used as the table name only in the insert, update and delete statements. The path, the
     * create statement and the query callers spell the name out, so changing this value alone does
     * not rename the table everywhere.
     */
    static String   SmardoTypesDBName = "SmardoTypesDB"  ;

    public static void   LoadSmardoTypeDB()
    {
        try {
            // CREATE_IF_NECESSARY creates the file on first use; every other method here opens it
            // with OPEN_READWRITE.
            _MTDB_sld  = SQLiteDatabase.openDatabase("/data/data/stt.spm285.apower/SmardoTypesDB", null, SQLiteDatabase.CREATE_IF_NECESSARY);
            String sql = "create table if not exists SmardoTypesDB(UUID TEXT primary key , DevName TEXT, SmardoType TEXT ," +
                    "ShowInCtrlboard TEXT , IP TEXT, Port TEXT , PrmKey_GotJSFile TEXT , WANRouterName TEXT, ScheduleEnable TEXT," +
                    "AlertEnable TEXT , AlertMsg_PrmKey TEXT)";
            _MTDB_sld.execSQL(sql);
            _MTDB_sld.close();
            return;
        } catch (Exception e) {
            Log.d("exception!! LoadSmardoTypesDB Data Error! ", e.toString());
            // On failure the exception is only logged, and later calls find no table until a later
            // create succeeds.
            return;
        }

    }

    /**
     * The query must return the eleven columns in table order, because each row is read by index 0
     * to 10. Fields of SmardoTypeField that are not in the table, such as CurrI or PlugSW, stay as
     * the new object leaves them. On an error the rows read so far are returned.
     */
    public static List<SmardoTypeField> getAllSmardoTypesDatabySQLstr(String querySQL) {
        List<SmardoTypeField> results = new ArrayList<SmardoTypeField>();
        try {
            _MTDB_sld  = SQLiteDatabase.openDatabase("/data/data/stt.spm285.apower/SmardoTypesDB", null, SQLiteDatabase.OPEN_READWRITE);

            Cursor cursor = _MTDB_sld.rawQuery(querySQL, null);
            if (cursor != null && cursor.moveToFirst()) {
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
                    results.add(TypeField);
                } while (cursor.moveToNext());
                cursor.close();
            }
            _MTDB_sld.close();
            return results;
        } catch (Exception e) {
            Log.d("exception!! getAllSmardoTypesDatabySQLstr Data Error! ", e.toString());
            return results;
        }
    }

    /**
     * UUID is the primary key, so inserting a UUID that already exists fails and is only logged by
     * exeSQLCMD.
     */
    public static void   InsertSmardoTypesDB(SmardoTypeField TypeField)
    {
        String sql = String.format( "INSERT INTO %s (UUID, DevName ,SmardoType,ShowInCtrlboard , IP, Port , PrmKey_GotJSFile , WANRouterName , ScheduleEnable ,AlertEnable , AlertMsg_PrmKey ) VALUES " +
                        "(?,?,?,?,?,?,?,?,?,?,?)", SmardoTypesDBName);
        exeSQLCMD(sql, TypeField.UUID , TypeField.DevName , TypeField.SmardoType,TypeField.ShowInCtrlboard ,
                TypeField.IP,TypeField.Port,TypeField.PrmKey_GotJSFile , TypeField.WANRouterName, TypeField.ScheduleEnable,TypeField.AlertEnable,TypeField.AlertMsg_PrmKey);
    }

    /**
     * UUID is bound twice, once as the SET value and once in WHERE, so the row keeps its key.
     * Twelve values fill twelve placeholders, and the WHERE value must come last.
     */
    public static void   UpdateSmardoTypesDB(SmardoTypeField TypeField)
    {
        String sql = String.format( "UPDATE %s SET UUID =?, DevName =?, SmardoType =?,  ShowInCtrlboard =?, IP =? ,  Port= ?, PrmKey_GotJSFile=?, WANRouterName=?, ScheduleEnable=?, AlertEnable=?, AlertMsg_PrmKey=?" +
                        "  WHERE UUID=?",SmardoTypesDBName);
        exeSQLCMD(sql, TypeField.UUID , TypeField.DevName , TypeField.SmardoType,TypeField.ShowInCtrlboard ,
                TypeField.IP,TypeField.Port,TypeField.PrmKey_GotJSFile , TypeField.WANRouterName, TypeField.ScheduleEnable,TypeField.AlertEnable,TypeField.AlertMsg_PrmKey,TypeField.UUID);
    }

    public static void   DelSmardoTypesDB(SmardoTypeField TypeField)
    {
        // Deletes only the row whose UUID matches; no other table is touched.
        String sql = String.format("DELETE FROM %s WHERE UUID=?",SmardoTypesDBName);
        exeSQLCMD(sql, TypeField.UUID);
    }

    static void  exeSQLCMD(String sql, Object... values)
    {
        // values are bound as text, the same text the statement used to embed
        String[] bindArgs = new String[values.length];
        // A null field is bound as the text "null", not as SQL NULL, so a later read gets the
        // string "null" back.
        for (int i = 0; i < values.length; i++) bindArgs[i] = String.valueOf(values[i]);
        try {
            _MTDB_sld  = SQLiteDatabase.openDatabase("/data/data/stt.spm285.apower/SmardoTypesDB", null, SQLiteDatabase.OPEN_READWRITE);
            _MTDB_sld.execSQL(sql, bindArgs);
            _MTDB_sld.close();
        } catch (Exception e) {
            Log.e("exception!! exeSQLCMD Data Error! ", e.toString());
        }

    }

}
