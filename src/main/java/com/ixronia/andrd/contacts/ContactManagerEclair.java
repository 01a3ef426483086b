package com.ixronia.andrd.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Implementation of ContactsManager API for android SDK > than Donut
 * 
 */
public class ContactManagerEclair implements ContactManager 
{	
	/** Singleton instance */
	private static ContactManagerEclair self;
	
	/** All contacts Cursor */
	private Cursor contactsCursor;
	
	/** All contacts array */
	private ArrayList<Contact> allContacts = new ArrayList<Contact>();
	
	/** The content resolver used as the contact publicContacts manager  */
	private ContentResolver cr;
	
	/** Account manager */
	private AccountManager am;
	
	/**
	 * Fills allContacts in the background. getContactByName and getContactByNumber read that list,
	 * so they can miss contacts until this has run.
	 */
	Thread loadContactThread = new Thread() {		
		public void run() 
		{
			getAllContacts();
		}
	};

	
	/** Private Constructor */
	private ContactManagerEclair()
	{
		super();
	}

	/** 
	 * Generic taxonomy constructor
	 * 
	 * @param  c Application's context
	 */
	private ContactManagerEclair(Context c)
	{	
		this.cr = c.getContentResolver();
		this.am = AccountManager.get(c);

		// Loading starts in the constructor, so the cache begins filling on the first getInstance
		// call.
		loadContactThread.start();
	}

	/**
	 * Get ContactManager singleton instance
	 * 
	 * @return  The singleton instance
	 */
	public static ContactManagerEclair getInstance(Context c)
	{
		// Only the first Context is used; later calls return the same instance.
		if (self == null)
			self = new ContactManagerEclair(c);

		return self;
	}	
	
	/**
	 * Create a new contact
	 * 
	 * @param name The name of the contact
	 * @return Newly created contact or null in case of error
	 */
	@Override
	public synchronized Contact createNewContact(String name) 
	{
		// The raw contact is created under the first Google account if there is one, otherwise
		// under the first account of any type. With no account at all there is no contact.
		Account acc = getAccount();
		if (acc == null)
			return null;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, acc.type)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, acc.name)
				.build());

		// Back reference 0 fills RAW_CONTACT_ID with the id produced by the first operation in
		// this batch, which attaches the name row to the new raw contact. The first operation must
		// therefore stay first.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,0)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
						.build());

		try 
		{
			ContentProviderResult[] results = this.cr.applyBatch(ContactsContract.AUTHORITY, ops);
			// results[0] belongs to the raw contact insert. Its URI ends in the raw id, which is
			// mapped to the aggregate contact id used everywhere else in this class.
			String lastPathId = results[0].uri.getLastPathSegment();
			String contactId = convertRawIdToContactId(lastPathId);

			Contact c = new ContactImpl();
			c.setId(contactId);
			c.setName(name);

			// Appended so getContactByName can find it before the next full reload.
			this.allContacts.add(c);

			return c;

		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		catch (OperationApplicationException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Get an account for the new contact, preferring a Google account
	 * @return The chosen account or null if there are no accounts
	 */
	private Account getAccount() 
	{
		// "com.google" is the account type of Google accounts.
		Account[] gAccs = am.getAccountsByType("com.google");
		Account[] accs = am.getAccounts();

		Account acc = null;

		if(gAccs.length > 0)
		{
			acc = gAccs[0]; 
		}
		else if(accs.length > 0)
			acc = accs[0];

		return acc;
	}

	/** 
	 * Convert A raw id into a contact id
	 * 
	 * @param id Raw id to be converted
	 * @return The contact id  
	 */
	private String convertRawIdToContactId(String id) 
	{
		String[] PROJECTION =
		{
			ContactsContract.RawContacts.CONTACT_ID
		};
		
		Cursor cursor = this.cr.query(ContactsContract.RawContacts.CONTENT_URI, 
				PROJECTION, 
				ContactsContract.RawContacts._ID + "=?", new String[] {id}, null);

		// Returns null when no raw contact row has this id.
		if (cursor != null && cursor.moveToFirst())
		{
            int colContactId = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
            return cursor.getString(colContactId);
		}

        return null;
	}
	
	/**
	 * Get all contacts as a Java ArrayList 
	 * 
	 * @return An ArrayList with all the device contacts
	 */
	@Override
	public synchronized ArrayList<Contact> getAllContacts() 
	{
		Cursor c = getAllContactsCursor();
		
		// An empty or null result keeps the old cache. The cursor stays open so it can be
		// requeried.
		if (c != null && c.moveToFirst())
		{	
			this.allContacts.clear();
			int colId = c.getColumnIndex(Contacts._ID);
			int colName = c.getColumnIndex(Contacts.DISPLAY_NAME);

			do 
			{
				String id = c.getString(colId);
				String name = c.getString(colName);

				Contact contact = new ContactImpl();		
				contact.setId(id);
				contact.setName(name);

				// Only phone numbers are loaded; email addresses stay empty in the cached
				// contacts.
				this.loadPhoneNumbers(contact);
				this.allContacts.add(contact);

			} while (c.moveToNext());
		}

		return this.allContacts;
	}
	
	/**
	 * Get all contacts as a Android Database Cursor
	 * 
	 * @return All contacts as a Cursor
	 */
	@Override
	public Cursor getAllContactsAsCursor() 
	{
		return getAllContactsCursor();
	}

	/**
	 * Get a Contact with the provided ID
	 * 
	 * @param id The id of the contact
	 * @return The first Contact with the provided Id
	 * @throws NullPointerException in case of a contact 
	 * with the provided id can't be found
	 */
	@Override
	public Contact getContactById(String id) throws NullPointerException
	{	
		String[] PROJECTION = new String[] {
		    Contacts._ID,
		    Contacts.DISPLAY_NAME
		};
		
		Cursor contactCursor = this.cr.query(Contacts.CONTENT_URI,
				PROJECTION,
                Contacts._ID +" = " +id, null, null);

		// When there is no match this throws NullPointerException, as the interface declares,
		// instead of returning null. A match returns a fresh contact with its phones and e-mail
		// addresses, not the cached one.
		if(contactCursor == null || !contactCursor.moveToFirst())
		{
			Log.e("ContactsManagerEclair", "Contact not found with id = "+id);
			throw new NullPointerException();
		}
		
		int colId = contactCursor.getColumnIndex(Contacts._ID);
		int colName = contactCursor.getColumnIndex(Contacts.DISPLAY_NAME);
		
		String contactID = contactCursor.getString(colId);
		String contactName = contactCursor.getString(colName);

		Contact contact = new ContactImpl();		
		contact.setId(contactID);
		contact.setName(contactName);
		
		loadPhoneNumbers(contact);
		loadEmailAddresses(contact);
		
		return contact;
	}
	
	/** 
	 * Get Contact with the provided name
	 * 
	 * @param name Contact name
	 * @return The first Contact with the specified name or null if it doesn't exist or any error occurs
	 */
	public synchronized Contact getContactByName(String name)
	{
		if (name != null)
		{
			for(int i = 0, size = this.allContacts.size() ; i < size ; i++)
			{
				Contact c = this.allContacts.get(i);

				if(name.equalsIgnoreCase(c.getName()))
					return c;
			}
		}
		
		return null;
	}
	
	/**
	 * Get the first contact with the specified number or null
	 * if there are no contacts or the number or any error occurs
	 * 
	 * @param number Contact number to be used as search parameter
	 * @return The first Contact with the specified number 
	 */
	@Override
	public Contact getContactByNumber(String number) 
	{
		Contact contact = null;
		
		if (number != null)
		{
			// Matches any stored number that ends with the given string, with no 10-digit trim.
			// The display name found is then resolved through the cache, so a contact not yet
			// cached gives null. Contacts that share a name resolve to the first cached one.
			Cursor cursor = this.cr.query(ContactsContract.Data.CONTENT_URI, 
					new String[] {ContactsContract.Data.DISPLAY_NAME}, 
					ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] {"%"+number}, null);
			
			if(cursor != null && cursor.moveToFirst())
			{	
				int colName = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
				String name = cursor.getString(colName);
				
				contact = getContactByName(name);
			}
			
		}
		
		return contact;
	}

	/** 
	 * Update contact.
	 * Not supported by this implementation; does nothing.
	 * 
	 * @param contact The given contact to be updated. 
	 */
	@Override
	public void updateContact(Contact contact) {
	}

	/**
	 * Get a cursor from the contentResolver with all the visible contacts.
	 * Reuses the cached cursor if it can be requeried.
	 * 
	 * @return Cursor with all contacts as CP rows
	 */
	private Cursor getAllContactsCursor() 
	{
		// requery refreshes the cached cursor in place; otherwise a new query replaces it.
		if(this.contactsCursor != null && this.contactsCursor.requery())
		{
			return this.contactsCursor;
		}

		String[] PROJECTION = new String[] {
		    Contacts._ID,
		    Contacts.DISPLAY_NAME
		};
		
		// in_visible_group = 1 limits the list to contacts in visible groups, so hidden contacts
		// are neither cached nor found by searchContacts.
		this.contactsCursor = this.cr.query(
				Contacts.CONTENT_URI,
				PROJECTION,
				"in_visible_group = 1",		
				null,
				Contacts.DISPLAY_NAME + " ASC");
		
		return this.contactsCursor;
	}

	/**
	 * Load phone number for the provided contact
	 * 
	 * @param c The contact which phone numbers will be loaded
	 */
	private void loadPhoneNumbers(Contact c) 
	{
		// A null projection returns every column of the phone rows.
		Cursor phones = this.cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null,		
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " +c.getId(), 
				null, null);
		
		if(phones != null && phones.moveToFirst())
		{
				int colType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				int colNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int colLabel = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

				do 
				{
					
					String num = phones.getString(colNumber);
					int type = phones.getInt(colType);
					String label = phones.getString(colLabel);

					PhoneNumber phone = new PhoneNumber(type, num, label);
					c.addPhoneNumber(phone);
					
				} while (phones.moveToNext());
			}
			phones.close();
	}
	
	/**
	 * Load email addresses for the provided contact
	 * 
	 * @param c The contact with the email addresses to be loaded
	 */
	private void loadEmailAddresses(Contact c)
	{
		Cursor emails = this.cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = "+c.getId(), null, null);

		if(emails != null && emails.moveToFirst())
		{
				int colLabel = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);
				int colAddress = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				int colType = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

				do 
				{
					String content = emails.getString(colAddress);
					String label = emails.getString(colLabel);
					int type = emails.getInt(colType);

					EmailAddress address = new EmailAddress(type,content,label);
					c.addEmailAddress(address);
				} while (emails.moveToNext());
			}
		
			emails.close();
	}

	/** 
	 * Search for contact that matches the given query
	 * 
	 * @param query String used as search parameter
	 * @return Cursor with the queried contacts 
	 */
	public Cursor searchContacts(String query)
	{
		String[] PROJECTION = new String[] {
		    Contacts._ID,
		    Contacts.DISPLAY_NAME
		};
		
		// Uses the same visibility filter as the full list plus a %query% substring match on the
		// display name.
		Cursor searchContactsCursor = this.cr.query(
				Contacts.CONTENT_URI,
				PROJECTION,
				"in_visible_group = 1 AND "+Contacts.DISPLAY_NAME+" LIKE ?",
				new String[] {"%"+ query +"%"},
				Contacts.DISPLAY_NAME + " ASC");
		
		return searchContactsCursor;
	}
}
