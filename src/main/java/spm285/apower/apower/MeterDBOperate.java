/*
 * Stores meter readings in an SQLite table named MeterDB, in a file under the app's data
 * directory. Every method opens its own connection in the shared static _MTDB_sld and closes it
 * again. LoadMeterDB must run first, because it sets DBPath and creates the table; the other
 * methods open with OPEN_READWRITE, which does not create a file. Writes go through exeSQLCMD with
 * bound text values. Reads go through getAllMeterDatabySQLStr, which also refills the static
 * totals and maxima that callers read after the call returns.
 */
package spm285.apower.apower;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeterDBOperate {

    /**
     * Each method overwrites this handle with a new connection, so it refers to whichever call
     * opened last.
     */
    static SQLiteDatabase   _MTDB_sld ;

    static String DBPath = new String ();

    /**
     * Reset to zero at the start of every getAllMeterDatabySQLStr call and filled only from rows
     * that pass its SW check, so they describe the most recent query alone.
     */
    public static int   MaxD1, MaxD2, MaxD3, MaxD5 ;  // for current query modulate Max data
    /**
     * TotMIN counts the rows that were added in, so an average is, for example, TotD1 / TotMIN;
     * when TotMIN is 0, no row qualified.
     */
    public static long   TotD1, TotD2, TotD3, TotMIN ;  // for current query modulate total data

    public static void LoadMeterDB(String DBFileName)
    {
        DBPath = String.format("/data/data/stt.spm285.apower/%s",DBFileName);
        try {
            // CREATE_IF_NECESSARY makes the first call create the file that every later
            // OPEN_READWRITE open relies on.
            _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

            String sql = "create table if not exists MeterDB(RecTime TEXT primary key, UUID TEXT,SmardoType TEXT,D1 TEXT,D2 TEXT,D3 TEXT,SW TEXT,D5 TEXT )";

            _MTDB_sld.execSQL(sql);
            _MTDB_sld.close();
            return;
        } catch (Exception e) {
            Log.d("exception!! LoadMeterDB Data Error! ", e.toString());
            _MTDB_sld.close();
            return;
        }

    }

    /**
     * RecTime is the primary key, so a second reading with the same RecTime fails the insert;
     * exeSQLCMD catches the exception and the row is not stored.
     */
    public static void   insertMeterDB(MeterDB meterdb)
    {
        String sql = "INSERT INTO MeterDB (RecTime, UUID ,SmardoType,D1 ,D2 ,D3 ,SW ,D5 ) VALUES  (?,?,?,?,?,?,?,?)";
        // The eight values are bound to the placeholders in column order, which must match the
        // column list above.
        exeSQLCMD(sql, meterdb.RecTime, meterdb.UUID, meterdb.SmardoType, meterdb.D1 ,
                meterdb.D2,meterdb.D3,meterdb.SW, meterdb.D5);
    }


    /**
     * Removes every stored reading whose UUID equals the given device's UUID.
     */
    public static void   DelAllMeterDB(SmardoTypeField thisSmardo)
    {
        String sql = "DELETE FROM MeterDB WHERE UUID=?";
        Log.e("MeterDBOperate","DelAllMeterDB sql cmd= "+sql);
        exeSQLCMD(sql, thisSmardo.UUID);
    }


    /**
     * The query must return the eight MeterDB columns in table order, because each row is read by
     * index 0 to 7. An example is "SELECT * FROM MeterDB WHERE UUID=...".
     */
    public static List<MeterDB> getAllMeterDatabySQLStr(String querySQL) {
        List<MeterDB> results = new ArrayList<MeterDB>();
        Cursor cursor =null;
        TotD3 = 0;  TotD2 = 0; TotD1 = 0; TotMIN = 0; //init all tot data
        MaxD5 = 0; MaxD3 = 0; MaxD2 = 0; MaxD1 = 0; //init all Max data
        try {
            _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
            cursor = _MTDB_sld.rawQuery(querySQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MeterDB GetMeterDB = new MeterDB();
                    GetMeterDB.RecTime = cursor.getString(0);
                    GetMeterDB.UUID = cursor.getString(1);
                    GetMeterDB.SmardoType = cursor.getString(2);
                    GetMeterDB.D1 = cursor.getString(3);
                    GetMeterDB.D2 = cursor.getString(4);
                    GetMeterDB.D3 = cursor.getString(5);
                    GetMeterDB.SW = cursor.getString(6);
                    GetMeterDB.D5 = cursor.getString(7);
                    results.add(GetMeterDB);
                    // Integer.valueOf throws NumberFormatException on a non-numeric SW, D1, D2, D3
                    // or D5. The catch below then returns the rows collected up to and including
                    // that row.
                    if( Integer.valueOf(GetMeterDB.SW) == '1' ) //for current count the tot(avg) and Max value of running socket
                    {
                        TotD1+= Integer.valueOf(GetMeterDB.D1);
                        TotD2+= Integer.valueOf(GetMeterDB.D2);
                        TotD3+= Integer.valueOf(GetMeterDB.D3);
                        TotMIN++;
                        if( MaxD2 < Integer.valueOf(GetMeterDB.D2) ) MaxD2 =  Integer.valueOf(GetMeterDB.D2);
                        if( MaxD1 < Integer.valueOf(GetMeterDB.D1) ) MaxD1 =  Integer.valueOf(GetMeterDB.D1);
                        if( MaxD3 < Integer.valueOf(GetMeterDB.D3) ) MaxD3 =  Integer.valueOf(GetMeterDB.D3);
                        // MaxD5 is tracked, but no total is kept for D5.
                        if( MaxD5 < Integer.valueOf(GetMeterDB.D5) ) MaxD5 =  Integer.valueOf(GetMeterDB.D5);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            _MTDB_sld.close();
            return results;
        } catch (Exception e) {
            Log.d("Dashboard: exception!! getAllMeterDatabySQLStr Data Error! ", e.toString());
            if (cursor != null) cursor.close(); // null when the open or the query failed
            _MTDB_sld.close();
            // On failure the list is still returned, and the totals and maxima cover only the rows
            // processed before the error.
            return results;
        }
    }

    /**
     * Counts rows by fetching the whole table. Unlike the other methods it has no catch, so an
     * open or query error reaches the caller.
     */
    public int getRecCount() {
        // Select All Query
        String countQuery = "SELECT * FROM MeterDB";
        _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = _MTDB_sld.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }


    /**
     * String.valueOf turns a null value into the text "null", which is stored as text rather than
     * as SQL NULL. Failures are swallowed without logging.
     */
    static void  exeSQLCMD(String sql, Object... values)
    {
        // values are bound as text, the same text the statement used to embed
        String[] bindArgs = new String[values.length];
        for (int i = 0; i < values.length; i++) bindArgs[i] = String.valueOf(values[i]);
        try {
            _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
            _MTDB_sld.execSQL(sql, bindArgs);
            _MTDB_sld.close();
        } catch (Exception e) {

            _MTDB_sld.close();
        }

    }

    /**
     * The statement must yield a single value in the first column. If it returns no row,
     * simpleQueryForLong throws SQLiteDoneException, which is caught, so -404 is returned for both
     * an error and an empty result.
     */
    public long GetQuery2(String sql) {
        long ret = -404;
        try
        {
            _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
            SQLiteStatement stmt = _MTDB_sld.compileStatement(sql);
            ret =  stmt.simpleQueryForLong();
            _MTDB_sld.close();

        } catch (Exception e) {
            Log.e("exception!! GetQuery Data Error! ", e.toString() + " sql=" + sql);
            _MTDB_sld.close();
        }
        return ret;
    }

    public long GetQuery(String sqlstr) {
        long ret = -404;
        try
        {
            _MTDB_sld  = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);

            Cursor cursor = _MTDB_sld.rawQuery(sqlstr, null);

            // With no rows, moveToFirst is false and -404 is kept. A COUNT(*) query always returns
            // a row, so it gives 0 rather than -404 when nothing matches.
            if (cursor.moveToFirst()) {
                long field1 =  cursor.getLong(0);
                ret = field1;
            }
            _MTDB_sld.close();


        } catch (Exception e) {
            Log.e("exception!! GetQuery Data Error! ", e.toString() + "sqlstr=" + sqlstr);
            _MTDB_sld.close();
        }
        return ret;
    }

}
