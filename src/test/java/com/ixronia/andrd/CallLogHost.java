/*
 * Stands in for the phone's call log provider with an in-memory SQLite table of calls. install()
 * registers the provider under the call log authority, and Robolectric then calls onCreate to
 * create the table. placed() writes an outgoing call through insert. Query, update and delete act
 * on that one table whatever the uri, passing the selection and its arguments straight to SQLite.
 */
package com.ixronia.andrd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * The host's part for the phone's own call log (CallLog.Calls), which Robolectric lacks: the
 * phone logs each call it places here.
 */
public class CallLogHost extends ContentProvider {

	/**
	 * Set in onCreate, so it is null until the provider is set up.
	 */
	SQLiteDatabase db;

	public static CallLogHost install() {
		return Robolectric.setupContentProvider(CallLogHost.class, CallLog.AUTHORITY);
	}

	/** Logs an outgoing call the phone placed to number, lasting seconds. */
	public void placed(String number, int seconds) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		// The real clock is used, so a test cannot expect a fixed date.
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.DURATION, seconds);
		insert(CallLog.Calls.CONTENT_URI, call);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// The columns are the ones placed() writes, plus name, which stays null for calls logged
		// here.
		db.execSQL("create table calls (_id integer primary key autoincrement, name text, number text, type integer, date integer, duration integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query("calls", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The uri is used only as the base for the new row id; SQLite's insert gives -1 on
		// failure, which then ends the uri.
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("calls", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("calls", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
