/*
 * Keeps one shared list of favourite contacts: AppDbAdapter stores the favourite ids, and the
 * ContactsContract provider supplies names, phones and emails. getAllTrufriends rebuilds the
 * cached trufriends list by querying aggregate contacts for the favourite ids, then reads each
 * one's phone and email data rows by CONTACT_ID. getTrufriend and removeTrufriend search only that
 * cached list. updateTrufriend resolves the contact's first raw contact and queries for existing
 * rows with each custom label. It then builds up to four insert, update or delete operations and
 * applies them in one batch; the contact name is not written here. Batch failures are printed and
 * swallowed, so callers are not told of them.
 */
package com.ixronia.andrd.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import com.ixronia.andrd.data.AppDbAdapter;

import java.util.ArrayList;

public class TrufriendManagerEclair implements TrufriendManager {

	/**
	 * Created by the first getInstance call. Every later call returns it, whatever Context is
	 * passed.
	 */
	private static TrufriendManager self;
	private Context c;
	private ContentResolver cr;
	/**
	 * Shared by all methods. getAllTrufriends clears, refills and returns this same object, so a
	 * caller's reference changes with later calls.
	 */
	private ArrayList<Trufriend> trufriends = new ArrayList<Trufriend>();
	/**
	 * Cursor over the favourite ids. It is kept between calls so getAllTrufriends can requery it
	 * instead of fetching a new one.
	 */
	private Cursor trufriendsCursor;
	/**
	 * When reading, these labels are compared ignoring case; in the has* checks and the operation
	 * selections they are matched exactly as query arguments.
	 */
	private String truNumberLabel = "Ixronia Number";
	private String truUsernameLabel = "Ixronia Username";
	/**
	 * This label is used for email data rows; the other three are used for phone rows.
	 */
	private String gtAddrLabel = "GoogleTalk";
	private String voipGatewayLabel = "VoIP";

	private TrufriendManagerEclair() {}
	
	private TrufriendManagerEclair(Context c) {
		// Stores the application context instead of the one passed in, so the long-lived singleton
		// holds no shorter-lived context.
		this.c = c.getApplicationContext();
		this.cr = c.getContentResolver();
	}
	
	public static TrufriendManager getInstance(Context c) {
		if (self == null) {
			self = new TrufriendManagerEclair(c);
		}
		return self;
	}

	@Override
	public Trufriend addTrufriend(Contact t) {
		Trufriend tru = null;
		// A null contact or id returns null and stores nothing. Otherwise the id is saved as a
		// favourite, and an entry with only an id and a name is appended without a duplicate
		// check.
		if (t != null && t.getId() != null) {
			AppDbAdapter dbAdapter = AppDbAdapter.getInstance(c);
			dbAdapter.createFavorite(t.getId());
			tru = new TrufriendImpl();
			tru.setId(t.getId());
			tru.setName(t.getName());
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
		
		// Builds a quoted IN list of contact ids. For example, favourites 3 and 7 give _id IN
		// ('3', '7'). The separator is added only while the position is below count-1. With no
		// favourite rows the list is empty: IN ().
		String where = ContactsContract.Contacts._ID + " IN (";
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
		// Writes the built selection to the log at error level on every call.
		Log.e("TruFriendEclair", "where: " + where);

		String[] projection = {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME
		};
		
		// Sorted by display name, so the returned list is in ascending display-name order.
		Cursor peopleCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, where, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (peopleCursor != null && peopleCursor.moveToFirst()) {
			int idCol = peopleCursor.getColumnIndex(ContactsContract.Contacts._ID);
			int nameCol = peopleCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				Trufriend t = new TrufriendImpl();
				t.setId(peopleCursor.getString(idCol));
				t.setName(peopleCursor.getString(nameCol));
				
				// Runs two more provider queries for each contact.
				loadPhoneNumbers(t);
				loadEmailAddresses(t);

				trufriends.add(t);				
			} while (peopleCursor.moveToNext());
			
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
			try {
				ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
				// The data rows belong to a raw contact; t's id is its aggregate contact's.
				String rawId = getRawContactId(t.getId());
				// A null operation means nothing changes for that label. If rawId is null, all
				// four are null and an empty batch is applied.
				ContentProviderOperation cp1 = getCustomPhoneOp(rawId, truNumberLabel, t.getIxroniaNumber());
				if (cp1 != null)
					contentProviderOperations.add(cp1);				
				ContentProviderOperation cp2 = getCustomPhoneOp(rawId, truUsernameLabel, t.getIxroniaUsername());
				if (cp2 != null)
					contentProviderOperations.add(cp2);				
				ContentProviderOperation cp3 = getCustomEmailOp(rawId, gtAddrLabel, t.getGoogleTalkAddress());
				if (cp3 != null)
					contentProviderOperations.add(cp3);				
				ContentProviderOperation cp4 = getCustomPhoneOp(rawId, voipGatewayLabel, t.getVoIPGateway());
				if (cp4 != null)
					contentProviderOperations.add(cp4);				
				// Each operation was chosen from queries run before the batch, so rows changed by
				// others in between are not seen.
				cr.applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
			} catch (RemoteException e) {
				// Both exceptions are printed and swallowed, so updateTrufriend returns normally
				// either way.
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a null raw id or label.
	 */
	private ContentProviderOperation getCustomEmailOp(String id, String label, String value) {
		if (id == null || label == null)
			return null;
		
		ContentProviderOperation op = null;
		// Trimming makes a whitespace-only value count as empty. For example, "  " deletes an
		// existing labelled email, and with no such email it returns null.
		boolean nullOrEmptyValue = (value == null || value.trim().length() == 0);
		// Queries the provider now, while the operation is being built, not when the batch runs.
		boolean hasPreviousEmail = hasEmailAddress(id, label);
		if (!nullOrEmptyValue && hasPreviousEmail) {
			// Update email address
			op = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Email.LABEL + "=?", new String[]{id, label})
				.withValue(CommonDataKinds.Email.ADDRESS, value)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Email.LABEL, label)
				.build();
		} else if (!nullOrEmptyValue && !hasPreviousEmail) {
			// Insert email address
			op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
				.withValue(CommonDataKinds.Email.ADDRESS, value)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Email.LABEL, label)
				.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_CUSTOM)
				.build();
		} else if (nullOrEmptyValue && hasPreviousEmail) {
			// Remove email address
			op = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Email.LABEL + "=?", new String[]{id, label})
				.build();
		}
		// The update keeps the row's type, and the insert sets a custom type, so the label is what
		// identifies the row.
		return op;
	}

	/**
	 * Same choice of update, insert, delete or null as for emails, applied to phone rows with the
	 * given label.
	 */
	private ContentProviderOperation getCustomPhoneOp(String id, String label, String value) {
		if (id == null || label == null)
			return null;
			
		ContentProviderOperation op = null;
		// Example: a null VoIP gateway with an existing VoIP row yields a delete, and with no such
		// row it yields null.
		boolean nullOrEmptyValue = (value == null || value.trim().length() == 0);
		boolean hasPreviousNumber = hasPhoneNumber(id, label);
		if (!nullOrEmptyValue && hasPreviousNumber) {
			// Update phone number
			op = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Phone.LABEL + "=?", new String[]{id, label})
				.withValue(CommonDataKinds.Phone.NUMBER, value)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Phone.LABEL, label)
				.build();
		} else if (!nullOrEmptyValue && !hasPreviousNumber) {
			// Insert phone number
			op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
				.withValue(CommonDataKinds.Phone.NUMBER, value)
				.withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Phone.LABEL, label)
				.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM)
				.build();
		} else if (nullOrEmptyValue && hasPreviousNumber) {
			// Remove phone number
			op = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Phone.LABEL + "=?", new String[]{id, label})
				.build();
		}
		return op;
	}

	/**
	 * The first raw contact of the contact with this id, or null when there is none.
	 */
	private String getRawContactId(String contactId) {
		String rawId = null;
		String[] projection = { ContactsContract.RawContacts._ID };
		Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection,
				ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null);
		if (c != null && c.moveToFirst()) {
			// Column 0 is the single projected _ID column. No sort order is given, so which raw
			// contact comes first is up to the provider.
			rawId = c.getString(0);
		}
		if (c != null) {
			c.close();
		}
		return rawId;
	}

	/**
	 * True when at least one data row of the raw contact carries this label.
	 */
	private boolean hasEmailAddress(String rawContactId, String label) {
		boolean hasEmailAddress = false;
		String[] projection = { ContactsContract.Data.RAW_CONTACT_ID };
		String selection = CommonDataKinds.Email.LABEL + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?";
		String[] selectionArgs = new String[]{label, rawContactId};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		if (c != null && c.getCount() > 0) {
			hasEmailAddress = true;
		}
		if (c != null) {
			c.close();
		}
		return hasEmailAddress;
	}

	/**
	 * True when at least one data row of the raw contact carries this label.
	 */
	private boolean hasPhoneNumber(String rawContactId, String label) {
		boolean hasPhoneNumber = false;
		String[] projection = { ContactsContract.Data.RAW_CONTACT_ID };
		String selection = CommonDataKinds.Phone.LABEL + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?";
		String[] selectionArgs = new String[]{label, rawContactId};
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		if (c != null && c.getCount() > 0) {
			hasPhoneNumber = true;
		}
		if (c != null) {
			c.close();
		}
		return hasPhoneNumber;
	}
	
	/**
	 * Rows are matched by CONTACT_ID, so numbers from every raw contact of the contact are read.
	 * Ixronia labels (ignoring case) fill their dedicated fields, and the last row read wins.
	 */
	private void loadPhoneNumbers(Trufriend t) {
		// A null projection reads all columns. The contact id is placed directly into the
		// selection.
		Cursor phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                null, 
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ t.getId(), 
                null,
                null);

		if (phones != null && phones.moveToFirst()) {
			// Looked up once, before the loop, and reused for every row.
			int phoneTypeCol = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			int phoneNumberCol = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int phoneLabelCol = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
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
		// Matched by CONTACT_ID, so emails from every raw contact of the contact are read.
		Cursor emails = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                null, 
                ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = "+ t.getId(), 
                null,
                null);

		if (emails != null && emails.moveToFirst()) {
			int labelIdx = emails.getColumnIndex(CommonDataKinds.Email.LABEL);
			int addrIdx = emails.getColumnIndex(CommonDataKinds.Email.ADDRESS);
			int typeIdx = emails.getColumnIndex(CommonDataKinds.Email.TYPE);
			do {
				String address = emails.getString(addrIdx);
				String label = emails.getString(labelIdx);
				int type = emails.getInt(typeIdx);
				// Repeated rows labelled GoogleTalk overwrite one another, so the last row read
				// wins; every other email is added to the list.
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
