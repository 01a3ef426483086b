package com.ixronia.andrd;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part for contacts: the phone's ContactsContract provider, which Robolectric lacks,
 * kept in SQLite with the tables and columns the app reads and writes, and a Google account on
 * the device. A raw contact's id is also its contact's id. The app's contact managers keep the
 * first content resolver they get, so every provider instance shares one store, emptied by
 * install().
 */
public class ContactsHost extends ContentProvider {

	static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	public static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

	static SQLiteDatabase db;

	/** Registers the provider and the device account. */
	public static ContactsHost install() throws Exception {
		// The app's contact manager keeps the account manager of the context it first got.
		Object cm = com.ixronia.andrd.contacts.ContactFactory.getContactManager(RuntimeEnvironment.getApplication());
		java.lang.reflect.Field am = cm.getClass().getDeclaredField("am");
		am.setAccessible(true);
		Shadows.shadowOf((android.accounts.AccountManager) am.get(cm)).addAccount(new Account("owner@gmail.com", "com.google"));
		ContactsHost host = Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
		db.execSQL("delete from raw_contacts");
		db.execSQL("delete from data");
		db.execSQL("delete from sqlite_sequence");
		return host;
	}

	/** Adds a device contact with its phone numbers, "label:number" each; returns its id. */
	public long addContact(String name, String... phones) {
		ContentValues raw = new ContentValues();
		raw.put("account_type", "com.google");
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		add(id, NAME, name, null, null);
		for (String phone : phones) {
			add(id, PHONE, phone.substring(phone.indexOf(':') + 1), "0", phone.substring(0, phone.indexOf(':')));
		}
		return id;
	}

	/** Adds a data row; type and label are data2 and data3. */
	public void add(long rawId, String mimetype, String value, String type, String label) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", rawId);
		v.put("mimetype", mimetype);
		v.put("data1", value);
		v.put("data2", type);
		v.put("data3", label);
		db.insert("data", null, v);
	}

	@Override
	public boolean onCreate() {
		if (db != null) {
			return true;
		}
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer, account_type text, account_name text)");
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text, data1 text, data2 text, data3 text)");
		db.execSQL("create view contacts as select r._id as _id, (select d.data1 from data d where d.raw_contact_id = r._id and d.mimetype = '"
				+ NAME + "') as display_name, 1 as in_visible_group from raw_contacts r");
		db.execSQL("create view data_view as select d.*, d.raw_contact_id as contact_id, c.display_name as display_name"
				+ " from data d join contacts c on c._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String path = uri.getPath();
		String table = path.startsWith("/contacts") ? "contacts" : path.startsWith("/raw_contacts") ? "raw_contacts" : "data_view";
		String kind = path.startsWith("/data/phones") ? PHONE : path.startsWith("/data/emails") ? EMAIL : null;
		if (kind != null) {
			selection = "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
		}
		return db.query(table, projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().startsWith("/raw_contacts")) {
			long id = db.insert("raw_contacts", null, values);
			db.execSQL("update raw_contacts set contact_id = _id where _id = " + id);
			return ContentUris.withAppendedId(uri, id);
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("data", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("data", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
