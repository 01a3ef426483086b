/*
 * Keeps the app's own SQLite data in two tables: favorites, which holds contact ids, and a call
 * log. getInstance makes a single process-wide adapter that opens the database at once through the
 * nested SQLiteOpenHelper. Every other method then works on that one writable handle. close
 * releases it, and open must be called again before further use.
 */
package com.ixronia.andrd.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbAdapter {

    public static final String KEY_NUMBER = "_number";
    public static final String KEY_NAME = "_name";
    public static final String KEY_TYPE = "_type";
    public static final String KEY_DATE = "_date";
    public static final String KEY_DURATION = "_duration";
    public static final String KEY_CONTACT_ID = "_contact_id";
    /**
     * Cursors from the fetch methods expose these column names, so readers look up columns by
     * them.
     */
    public static final String KEY_ROWID = "_id";

    private static final String TABLE_FAVORITES = "favorites";
    private static final String SQL_CREATE_FAVORITES = "create table favorites (_id integer "
        + "primary key autoincrement, _contact_id text not null);";
    private static final String TABLE_CALL_LOG = "call_log";
    private static final String SQL_CREATE_CALL_LOG = "create table call_log (_id "
        + "integer primary key autoincrement, _name text not null, _number text not null, "
        + "_type integer, _date integer, _duration integer);";
    private static final String DATABASE_NAME = "ixronia_data";
    private static final int DATABASE_VERSION = 6;

    private static AppDbAdapter mAppDbAdapter;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    /**
     * Creates both tables the first time the database file is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_FAVORITES);
            db.execSQL(SQL_CREATE_CALL_LOG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Stores only the application context, so the singleton does not keep the caller's Activity or
     * other short-lived context alive; synchronized stops two threads from building two adapters.
     */
    public static synchronized AppDbAdapter getInstance(Context c) {
        if (mAppDbAdapter == null) {
            mAppDbAdapter = new AppDbAdapter(c.getApplicationContext());
        }
        return mAppDbAdapter;
    }

    private AppDbAdapter(Context ctx) {
        this.mCtx = ctx;
        open();
    }

    /**
     * Creates a fresh helper and writable handle and throws SQLException if the database cannot be
     * opened.
     */
    public AppDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails; contact ids are not unique, so the same
     * contact can be stored more than once.
     */
    public long createFavorite(String contactId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CONTACT_ID, contactId);

        return mDb.insert(TABLE_FAVORITES, null, initialValues);
    }

    public boolean deleteFavorite(String contactId) {
        // A null id never matches a stored row
        if (contactId == null) {
            return false;
        }
        // Removes every row for that contact id and reports whether at least one existed.
        return mDb.delete(TABLE_FAVORITES, KEY_CONTACT_ID + "=?", new String[] {contactId}) > 0;
    }

    public Cursor fetchAllFavorites() {
        return mDb.query(TABLE_FAVORITES, new String[] {KEY_ROWID, KEY_CONTACT_ID},
                null, null, null, null, null);
    }

    /**
     * date is stored as an integer and is the sort key used by fetchAllCallLog.
     */
    public long createAppCallLogEntry(String name, String number, int type, long date,
            int duration) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_NUMBER, number);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_DURATION, duration);

        return mDb.insert(TABLE_CALL_LOG, null, initialValues);
    }

    public boolean clearCallLog() {
        // Returns false when the log was already empty.
        return mDb.delete(TABLE_CALL_LOG, null, null) > 0;
    }

    public Cursor fetchAllCallLog() {

        // Newest entries come first, ordered by date descending.
        return mDb.query(TABLE_CALL_LOG, new String[] {KEY_ROWID, KEY_NAME, KEY_NUMBER, KEY_TYPE,
                KEY_DATE, KEY_DURATION}, null, null, null, null, KEY_DATE + " DESC");
    }

    /**
     * Returns a cursor already positioned on the row with that id; when no row matches, the cursor
     * is empty, so callers should check getCount before reading.
     */
    public Cursor fetchCallLog(long rowId) throws SQLException {

        Cursor mCursor = mDb.query(true, TABLE_CALL_LOG, new String[] {KEY_ROWID, KEY_NAME,
                KEY_NUMBER, KEY_TYPE, KEY_DATE, KEY_DURATION}, KEY_ROWID + "=" + rowId, null, null,
                null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

}
