/*
 * Keeps one shared list of favourite contacts: AppDbAdapter stores the favourite ids, and the
 * legacy People contacts provider supplies each contact's name, phones and contact methods.
 * getAllTrufriends rebuilds the cached trufriends list from the favourite-id cursor and one People
 * query, then fills each entry with two more queries. getTrufriend and removeTrufriend search only
 * that cached list, so they see entries added or loaded since the last rebuild. updateTrufriend
 * writes the name and the custom-labelled rows back to the provider. The four label fields tie
 * provider rows to dedicated fields, both when reading and when writing.
 */
package com.ixronia.andrd.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;

import com.ixronia.andrd.data.AppDbAdapter;

import java.util.ArrayList;

public class TrufriendManagerDonut implements TrufriendManager {

	/**
	 * Created by the first getInstance call. Every later call returns it, whatever Context is
	 * passed.
	 */
	private static TrufriendManager self;
	private Context c;
	private ContentResolver contentResolver;
	/**
	 * Shared by all methods. getAllTrufriends clears, refills and returns this same object, so a
	 * caller's reference changes with later add, remove and rebuild calls.
	 */
	private ArrayList<Trufriend> trufriends = new ArrayList<Trufriend>();
	/**
	 * Cursor over the favourite ids. It is kept between calls so getAllTrufriends can requery it
	 * instead of fetching a new one.
	 */
	private Cursor trufriendsCursor;
	/**
	 * When reading, these labels are compared ignoring case; in the update queries they are
	 * matched as a quoted literal.
	 */
	private String truNumberLabel = "Ixronia Number";
	private String truUsernameLabel = "Ixronia Username";
	/**
	 * This label is used for email contact methods; the other three are used for phone rows.
	 */
	private String gtAddrLabel = "GoogleTalk";
	private String voipGatewayLabel = "VoIP";

	private TrufriendManagerDonut() {}
	
	private TrufriendManagerDonut(Context c) {
		// Stores the application context instead of the one passed in, so the long-lived singleton
		// holds no shorter-lived context.
		this.c = c.getApplicationContext();
		this.contentResolver = c.getContentResolver();
	}
	
	public static TrufriendManager getInstance(Context c) {
		if (self == null) {
			self = new TrufriendManagerDonut(c);
		}
		return self;
	}

	@Override
	public Trufriend addTrufriend(Contact t) {
		Trufriend tru = null;
		// A null contact or id returns null and stores nothing. Otherwise the id is saved as a
		// favourite before the entry is built.
		if (t != null && t.getId() != null) {
			AppDbAdapter dbAdapter = AppDbAdapter.getInstance(c);
			dbAdapter.createFavorite(t.getId());
			// The new entry has only an id and a name; its phones and emails appear after the next
			// getAllTrufriends.
			tru = new TrufriendImpl();
			tru.setId(t.getId());
			tru.setName(t.getName());
			// Appended to the cached list without checking whether an entry with the same id is
			// already there.
			trufriends.add(tru);
		}
		return tru;
	}

	@Override
	public ArrayList<Trufriend> getAllTrufriends() {		

		// Get all favorite ids
		if (trufriendsCursor == null || !trufriendsCursor.requery()) {
			AppDbAdapter dbAdapter = AppDbAdapter.getInstance(c);
			trufriendsCursor = dbAdapter.fetchAllFavorites();
		}
		
		// Cleared before the rebuild, so entries from addTrufriend are replaced by provider-loaded
		// ones.
		trufriends.clear();
		
		// Builds a quoted IN list. For example, favourites 3 and 7 give People._id IN ('3', '7').
		// The separator is added only while the position is below count-1. With no favourite rows
		// the list stays empty: IN ().
		String where = "People." + People._ID + " IN (";
		if (trufriendsCursor != null && trufriendsCursor.moveToFirst()) {
			int favIndex = trufriendsCursor.getColumnIndex("_contact_id");
			do {
				String id = trufriendsCursor.getString(favIndex);
				where += "'" + id + "'";
				if (trufriendsCursor.getPosition() < trufriendsCursor.getCount()-1) {
					where += ", ";
				}
			} while (trufriendsCursor.moveToNext());
			// Releases the cursor until the requery on the next call revives it.
			trufriendsCursor.deactivate();
		}
		where += ")";

		String[] projection = {
				People._ID,
				People.NAME,
				People.DISPLAY_NAME,
				People.NUMBER
		};		
		// Sorted by display name, so the returned list is in ascending display-name order.
		Cursor peopleCursor = contentResolver.query(People.CONTENT_URI, projection, where, null, People.DISPLAY_NAME + " ASC");
		if (peopleCursor != null && peopleCursor.moveToFirst()) {
			int idCol = peopleCursor.getColumnIndex(People._ID);
			int nameCol = peopleCursor.getColumnIndex(People.DISPLAY_NAME);
			do {
				Trufriend t = new TrufriendImpl();
				t.setId(peopleCursor.getString(idCol));
				t.setName(peopleCursor.getString(nameCol));
				
				// Runs two more provider queries for each contact.
				loadPhoneNumbers(t);
				loadEmailAddresses(t);
				
				trufriends.add(t);				
			} while (peopleCursor.moveToNext());
		}
		// Closed whether or not any rows were read.
		if (peopleCursor != null) {
			peopleCursor.close();
		}
		
		return trufriends;
	}
	
	@Override
	public Trufriend getTrufriend(String id) {
		// Linear, case-insensitive search that returns the first match. A null id, or no match,
		// gives null.
		if (id != null) {
			for (int i=0, size=trufriends.size(); i<size; i++) {
				if (id.equalsIgnoreCase(trufriends.get(i).getId())) {
					return trufriends.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public void removeTrufriend(String id) {
		if (id != null) {
			AppDbAdapter dbAdapter = AppDbAdapter.getInstance(c);
			// The favourite is deleted from the database even when no cached entry has this id.
			dbAdapter.deleteFavorite(id);
			for (int i=0, size=trufriends.size(); i<size; i++) {
				if (id.equalsIgnoreCase(trufriends.get(i).getId())) {
					// Returning right after remove(i) keeps the loop from using the size taken
					// before the list shrank. Only the first match is removed.
					trufriends.remove(i);
					return;
				}
			}
		}
	}

	@Override
	public void updateTrufriend(Trufriend t) {
		if (t != null) {
			// Each helper returns at once on a null value, so a null field leaves its row
			// untouched, while an empty string clears or deletes it.
			updateContactName(t.getId(), t.getName());
			updateCustomEmail(t.getId(), gtAddrLabel, t.getGoogleTalkAddress());
			updateCustomNumber(t.getId(), truNumberLabel, t.getIxroniaNumber());
			updateCustomNumber(t.getId(), truUsernameLabel, t.getIxroniaUsername());
			updateCustomNumber(t.getId(), voipGatewayLabel, t.getVoIPGateway());
		}
	}

	private void updateContactName(String id, String contactName) {
		if (id == null || contactName == null)
			return;
		
		// The id must parse as a decimal int; otherwise Integer.parseInt throws
		// NumberFormatException.
		Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, Integer.parseInt(id));
		ContentValues values = new ContentValues();
		// An empty name is stored as a null NAME rather than as "".
		if (contactName == null || contactName.length() == 0) {
			values.putNull(People.NAME);
		} else {
			values.put(People.NAME, contactName);
		}
		contentResolver.update(personUri, values, null, null);
	}
	
	private void updateCustomEmail(String id, String label, String value) {
		if (id == null || value == null)
			return;
		
		Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, Integer.parseInt(id));
		Uri phonesUri = Uri.withAppendedPath(personUri, People.ContactMethods.CONTENT_DIRECTORY);
		ContentValues values = new ContentValues();
		values.put(People.ContactMethods.KIND, Contacts.KIND_EMAIL);
		values.put(People.ContactMethods.DATA, value);
		values.put(People.ContactMethods.TYPE, People.ContactMethods.TYPE_CUSTOM);
		values.put(People.ContactMethods.LABEL, label);
		String[] projection = {
				People.ContactMethods._ID,
				People.ContactMethods.LABEL,
				People.ContactMethods.DATA
		};
		// Looks up existing contact methods by label alone and acts on the first row found: a
		// non-empty value updates it, an empty one deletes it. With no row, a non-empty value is
		// inserted and an empty one does nothing.
		Cursor c = contentResolver.query(phonesUri, projection, People.ContactMethods.LABEL + "='" + label + "'", null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			int rowId = c.getInt(c.getColumnIndex(People.ContactMethods._ID));
			Uri uri = ContentUris.withAppendedId(phonesUri, rowId);
			if (value.length() > 0) {
				contentResolver.update(uri, values, null, null);
			} else {
				contentResolver.delete(uri, null, null);
			}
		} else if (value.length() > 0) {
			// The inserted row is an email of custom type that carries the label.
			contentResolver.insert(phonesUri, values);
		}
		c.close();
	}
	
	private void updateCustomNumber(String id, String label, String value) {
		if (id == null || value == null)
			return;
		
		Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, Integer.parseInt(id));
		Uri phonesUri = Uri.withAppendedPath(personUri, People.Phones.CONTENT_DIRECTORY);
		ContentValues values = new ContentValues();
		values.put(People.Phones.NUMBER, value);
		values.put(People.Phones.TYPE, People.Phones.TYPE_CUSTOM);
		values.put(People.Phones.LABEL, label);
		String[] projection = {
				People.Phones._ID,
				People.Phones.LABEL,
				People.Phones.NUMBER
		};
		// Same lookup and update/delete/insert choice as for contact methods, over the person's
		// phones directory. For example, an empty VoIP value deletes an existing VoIP row.
		Cursor c = contentResolver.query(phonesUri, projection, People.Phones.LABEL + "='" + label + "'", null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			int rowId = c.getInt(c.getColumnIndex(People.Phones._ID));
			Uri uri = ContentUris.withAppendedId(phonesUri, rowId);
			if (value.length() > 0) {
				contentResolver.update(uri, values, null, null);
			} else {
				contentResolver.delete(uri, null, null);
			}
		} else if (value.length() > 0) {
			contentResolver.insert(phonesUri, values);
		}
		c.close();
	}
	
	/**
	 * Numbers whose label equals a Ixronia label (ignoring case) fill that dedicated field, and
	 * the rest become ordinary phone numbers. When a label repeats, the last row read wins.
	 */
	private void loadPhoneNumbers(Trufriend t) {
		Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, Integer.parseInt(t.getId()));
		Uri phonesUri = Uri.withAppendedPath(personUri, Contacts.People.Phones.CONTENT_DIRECTORY);
		String[] phonesProjection = {
				People.Phones._ID,
				People.Phones.TYPE,
				People.Phones.NUMBER,
				People.Phones.LABEL
		};
		// Reads every phone row of the person, with no selection or sort order.
		Cursor phones = contentResolver.query(phonesUri, phonesProjection, null, null, null);
		if (phones.moveToFirst()) {
			int phoneTypeCol = phones.getColumnIndex(People.Phones.TYPE);
			int phoneNumberCol = phones.getColumnIndex(People.Phones.NUMBER);
			int phoneLabelCol = phones.getColumnIndex(People.Phones.LABEL);
			do {
				String num = phones.getString(phoneNumberCol);
				int type = phones.getInt(phoneTypeCol);
				String label = phones.getString(phoneLabelCol);
				// Checked in the order username, number, VoIP, so a row fills at most one field.
				if (label != null && label.equalsIgnoreCase(truUsernameLabel)) {
					t.setIxroniaUsername(num);
				} else if (label != null && label.equalsIgnoreCase(truNumberLabel)) {
					t.setIxroniaNumber(num);	
				} else if (label != null && label.equalsIgnoreCase(voipGatewayLabel)) {
					t.setVoIPGateway(num);	
				} else {
					// Rows without one of these labels keep the provider's type and label.
					PhoneNumber phone = new PhoneNumber(type, num, label);
					t.addPhoneNumber(phone);
				}
			} while (phones.moveToNext());
		}
		phones.close();
	}
	
	private void loadEmailAddresses(Trufriend t) {
		Uri personUri = ContentUris.withAppendedId(People.CONTENT_URI, Integer.parseInt(t.getId()));
		Uri ctUri = Uri.withAppendedPath(personUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		String[] emailsProjection = {
				People.ContactMethods._ID,
				People.ContactMethods.LABEL,
				People.ContactMethods.DATA,
				People.ContactMethods.TYPE
		};
		// Contact methods also hold postal and IM entries; only e-mail ones are read.
		Cursor emails = contentResolver.query(ctUri, emailsProjection, People.ContactMethods.KIND + "=?",
				new String[] { String.valueOf(Contacts.KIND_EMAIL) }, null);
		if (emails.moveToFirst()) {
			int labelIdx = emails.getColumnIndex(People.ContactMethods.LABEL);
			int addrIdx = emails.getColumnIndex(People.ContactMethods.DATA);
			int typeIdx = emails.getColumnIndex(People.ContactMethods.TYPE);
			do {
				String address = emails.getString(addrIdx);
				String label = emails.getString(labelIdx);
				int type = emails.getInt(typeIdx);
				if (label != null && label.equalsIgnoreCase(gtAddrLabel)) {
					t.setGoogleTalkAddress(address);
				} else {
					EmailAddress email = new EmailAddress(type, address, label);
					t.addEmailAddress(email);
				}
			} while (emails.moveToNext());
		}
		// Closed after the loop, whether or not rows were found.
		emails.close();
	}
	
}
