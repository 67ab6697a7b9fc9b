/*
 * Opens the app's SQLite database and provides static helpers that create, insert into, update and
 * delete from a history table whose table and column names come from HistoryStorage. getInstance
 * lazily builds one shared helper. Callers obtain a SQLiteDatabase from it and pass that handle
 * into the static helpers, which do not open or close it themselves. onCreate runs when the
 * database file is first created, and that is when the history table is built.
 */
package com.alsavex.lululun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsavex.lululun.db.storage.HistoryStorage;
import com.alsavex.lululun.utills.ConvertData;

import java.util.ArrayList;

public class SmartHologramDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "smarthologram.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile SmartHologramDBHelper m_Instance = null;

    public static SmartHologramDBHelper getInstance(Context context){
        // This is double-checked locking: the outer check skips the lock once the helper exists,
        // and the inner check stops two threads that both saw null from each creating a helper.
        // Only the first call's context is used.
        if(m_Instance == null){
            synchronized (SmartHologramDBHelper.class){
                if(m_Instance == null){
                    m_Instance = new SmartHologramDBHelper(context);
                }
            }
        }
        return m_Instance;
    }

    public SmartHologramDBHelper(Context context) {
        super(context, SmartHologramDBHelper.DATABASE_NAME, null, SmartHologramDBHelper.DATABASE_VERSION);
    }

    public SmartHologramDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, SmartHologramDBHelper.DATABASE_NAME, null, SmartHologramDBHelper.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SmartHologramDBHelper.createHistoryTable(db);
    }

    ///////History table/////////////////////
    public static void createHistoryTable(SQLiteDatabase db){
        // IF NOT EXISTS lets this run again on an existing database without error. The
        // AUTOINCREMENT _id is the key the update and delete helpers match on.
        String sql = "CREATE TABLE IF NOT EXISTS " + HistoryStorage.DB_TABLE_NAME_HISTORY + "(" +
                HistoryStorage.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                HistoryStorage.CODE_TYPE + " TEXT, " +
                HistoryStorage.RESULT_TYPE + " TEXT, " +
                HistoryStorage.IMAGE + " BOLB, " +
                HistoryStorage.TIME + " TEXT, " +
                HistoryStorage.CONTENTS + " TEXT );";

        db.execSQL(sql);
    }

    public static void insertHistoryTable(SQLiteDatabase db, HistoryStorage storage){
        ContentValues value = new ContentValues();
        // The int code type is stored as decimal text in the TEXT column; for example, 3 becomes
        // "3".
        value.put(HistoryStorage.CODE_TYPE, String.valueOf(storage.g_codeType));
        value.put(HistoryStorage.RESULT_TYPE, storage.g_resultType);
        value.put(HistoryStorage.IMAGE, ConvertData.convertbitmapToByteArray(storage.g_image));
        value.put(HistoryStorage.TIME, storage.g_saveTime);
        value.put(HistoryStorage.CONTENTS, storage.g_contents);
        db.insert(HistoryStorage.DB_TABLE_NAME_HISTORY, null, value);
    }

    /**
     * Only the contents column changes, and storage is not read. The id is concatenated into the
     * WHERE clause, so id 7 gives "_id=7", and no row changes if no row has that id.
     */
    public static void updateHistoryTable(SQLiteDatabase db, HistoryStorage storage,String contents, int id){
        ContentValues value = new ContentValues();
        value.put(HistoryStorage.CONTENTS, contents);
        db.update(HistoryStorage.DB_TABLE_NAME_HISTORY, value, HistoryStorage.ID + "=" + id, null);
    }

    public static void deleteHistoryTable(SQLiteDatabase db, int id){
        // Deleting an id that has no row removes nothing and raises no error.
        db.delete(HistoryStorage.DB_TABLE_NAME_HISTORY, HistoryStorage.ID + "=" + id, null);
    }

    public static void deleteAllHistoryTable(SQLiteDatabase db, ArrayList<HistoryStorage> arr){
        // The table is created first if it is absent, so the drop that follows always has a table
        // to remove. Afterwards history_table no longer exists until createHistoryTable runs
        // again, and arr is not read.
        SmartHologramDBHelper.createHistoryTable(db);
        String sql = "drop table " + HistoryStorage.DB_TABLE_NAME_HISTORY;
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
