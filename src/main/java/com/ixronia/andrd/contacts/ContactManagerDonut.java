package com.ixronia.andrd.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;

/**
 * Implementation of ContactsManager API for android SDK prior to Eclair
 * 
 */
@SuppressWarnings("deprecation")
public class ContactManagerDonut implements ContactManager 
{
	/** Debug tag */
	private static final String TAG = "ContactManagetDonut";
	
	/** Singleton instance */
	private static ContactManagerDonut self;
	
	/** All contacts Cursor */
	private Cursor contactsCursor;
	
	/** All contacts array */
	private ArrayList<Contact> allContacts = new ArrayList<Contact>();
	
	/** The content resolver used as the contact publicContacts manager  */
	private ContentResolver contentResolver;

	/**
	 * Fills allContacts in the background. Lookups by id or name read only that list, so they can
	 * miss contacts until this has run.
	 */
	Thread loadContactThread = new Thread () {

		public void run() {
			getAllContacts();
		}

	};
	
	/** Private constructor */
	private ContactManagerDonut ()
	{
		super();
	}

	/** 
	 * Generic taxonomy constructor
	 * 
	 * @param  c Application's context
	 */
	private ContactManagerDonut(Context c)
	{
		contentResolver = c.getContentResolver();
		// Started from the constructor, so loading begins on the first getInstance call.
		loadContactThread.start();

	}
	
	/**
	 * Get ContactManager singleton instance
	 * 
	 * @param  c Application's Context
	 * @return Created ContactManagerDonut
	 */
	public static ContactManagerDonut getInstance(Context c)
	{
		// Only the first Context is used; later calls return the same instance.
		if (self == null)
			self = new ContactManagerDonut(c);
		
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
		Contact c = null;

		 try
         {
             // Create the new contact.
             ContentValues values = new ContentValues();

             values.put(Contacts.People.NAME, name);

             // The last segment of the returned URI becomes the contact id. A failure is printed
             // and yields null. On success the contact is appended to the cache with no phone
             // numbers.
             Uri peopleUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
             c = new ContactImpl();
             c.setId(peopleUri.getLastPathSegment());
             c.setName(name);
             allContacts.add(c);
         } 
         catch (Exception e) 
         {
             e.printStackTrace();
             c = null;
         }
		 
		 return c;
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
		
		// An empty or null cursor leaves the previous list untouched instead of clearing it.
		if (c != null && c.moveToFirst())
		{	
			this.allContacts.clear();
			int colId = c.getColumnIndex(Contacts.People._ID);
			int colName = c.getColumnIndex(Contacts.People.DISPLAY_NAME);
			
			do 
			{
				String id = c.getString(colId);
				String name = c.getString(colName);

				Contact contact = new ContactImpl();		
				contact.setId(id);
				contact.setName(name);

				// Only phone numbers are loaded here; email addresses stay empty in the cached
				// contacts.
				this.loadPhoneNumbers(contact);
				this.allContacts.add(contact);
				
			} while ( c.moveToNext() );

			// Deactivated rather than closed, so getAllContactsCursor can requery and reuse the
			// cursor.
			c.deactivate();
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
	 * Returns a Contact with the provided ID
	 * @param id The id of the contact
	 * @return The contact with the provided id or null if not found
	 */
	public synchronized Contact getContactById(String id)
	{
		if (id != null)
		{
			// Ids are compared as integers, so "007" matches "7". A non-numeric id, given or
			// cached, throws NumberFormatException.
			int i = Integer.parseInt(id);
			
			for (int ii = 0, size = this.allContacts.size() ; ii < size ; ii++)
			{
				Contact c = this.allContacts.get(ii);
				int cId = Integer.parseInt(c.getId());
				
				if(i == cId)
					return c;
			}
		}
		
		return null;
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
			for (int i = 0, size = this.allContacts.size() ; i < size ; i++)
			{
				Contact c = this.allContacts.get(i);

				// Case-insensitive match over the cache; the first hit in list order wins.
				if(name.equalsIgnoreCase(c.getName()))
					return c;
			}
		}
		
		return null;
	}

	/** 
	 * Get the contact with the specified telephone number
	 *
	 * @param number Contact number
	 * @return The first Contact with the specified number or null if it doesn't exist or any error occurs
	 */
	public Contact getContactByNumber(String number)
	{
		String[] projection = 
			{
				Contacts.People._ID, 
				Contacts.People.NAME, 
				Contacts.People.DISPLAY_NAME, 
				Contacts.Phones.NUMBER,
				Contacts.Phones.TYPE
			};
		
		// Keeps only the last 10 characters so the suffix LIKE match ignores leading prefixes. For
		// example "+441234567890" becomes "1234567890" and matches any stored number ending in it.
		if (number != null)
		{ 
			// Get the last 10 digits of the given number
			if (number.length() > 10)
				number = number.substring(number.length()-10, number.length());
		}

		Cursor cursor =  contentResolver.query(Contacts.People.CONTENT_URI, projection, 
				Contacts.People.NUMBER + " LIKE ?", new String[] {"%"+number}, null);
		
		Contact c;
		
		// Only the first matching row is used. The contact is built fresh rather than taken from
		// the cache, and it has both phones and emails loaded.
		if(cursor != null && cursor.moveToFirst())
		{
			int colId = cursor.getColumnIndex(Contacts.People._ID);
			int colName = cursor.getColumnIndex(Contacts.People.DISPLAY_NAME);
			
			c = new ContactImpl();	
			c.setId(cursor.getString(colId));
			c.setName(cursor.getString(colName));
			
			this.loadPhoneNumbers(c);
			this.loadEmailAddresses(c);
	
		}
		else
			c = null;
		if (cursor != null)
			cursor.close();
			
		return c;
	}

	/** 
	 * Update contact.
	 * Currently only supports editing name 
	 * 
	 * @param contact The given contact to be updated. 
	 */
	public void updateContact(Contact contact) 
	{
		if( contact != null )
			this.updateContactName(contact.getId(), contact.getName());
	}

	/**
	 * Get a cursor from the contentResolver with all the contacts.
	 * Reuses the cached cursor if it can be requeried.
	 * 
	 * @return Cursor with all contacts as CP rows
	 */
	private Cursor getAllContactsCursor() 
	{
		// requery refreshes the cached cursor in place. If nothing is cached, or requery returns
		// false, a new query replaces it.
		if(this.contactsCursor != null && this.contactsCursor.requery())
		{
			return this.contactsCursor;
		}

		String[] projection = 
			{
				Contacts.People._ID, 
				Contacts.People.NAME, 
				Contacts.People.DISPLAY_NAME, 
				Contacts.Phones.NUMBER,
				Contacts.Phones.TYPE
			};

		contactsCursor = this.contentResolver.query(Contacts.People.CONTENT_URI, projection, null, null,
				Contacts.People.DISPLAY_NAME + " ASC" );
		
		return this.contactsCursor;
	}

	/**
	 * Load phone number for the provided contact
	 * 
	 * @param c The contact which phone numbers will be loaded
	 */
	private void loadPhoneNumbers(Contact c) 
	{
		// The contact id must be numeric; parseInt throws otherwise.
		Uri peopleUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Integer.parseInt(c.getId()));
		Uri phoneUri = Uri.withAppendedPath(peopleUri, Contacts.People.Phones.CONTENT_DIRECTORY);
		
		String[] projectionPhone = { 
				Contacts.Phones._ID, 
				Contacts.Phones.TYPE,
				Contacts.Phones.NUMBER,
				Contacts.Phones.LABEL
		};
		
		Cursor cursor = this.contentResolver.query(phoneUri, 
				projectionPhone,
				null, null, null);

		if (cursor.moveToFirst())
		{
			int colType = cursor.getColumnIndex(Contacts.Phones.TYPE);
			int colNumber = cursor.getColumnIndex(Contacts.Phones.NUMBER);
			int colLabel = cursor.getColumnIndex(Contacts.Phones.LABEL);

			do 
			{
				String num = cursor.getString(colNumber);
				int type = cursor.getInt(colType);
				String label = cursor.getString(colLabel);

				PhoneNumber phone = new PhoneNumber(type, num, label);
				c.addPhoneNumber(phone);
			} while ( cursor.moveToNext() );
		}

		cursor.close();
	}
	
	/**
	 * Load email addresses for the provided contact
	 * 
	 * @param c The contact with the email addresses to be loaded
	 */
	private void loadEmailAddresses(Contact c)
	{
		Uri peopleUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Integer.parseInt(c.getId()));
		Uri contactUri = Uri.withAppendedPath(peopleUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		
		String[] projectionPhone = { 
				Contacts.ContactMethods._ID, 
				Contacts.ContactMethods.LABEL,
				Contacts.ContactMethods.DATA,
				Contacts.ContactMethods.TYPE
		};
		
		// Contact methods also hold postal and IM entries; only e-mail ones are read.
		Cursor cursor = this.contentResolver.query(contactUri, 
				projectionPhone,
				Contacts.ContactMethods.KIND + "=?", new String[] { String.valueOf(Contacts.KIND_EMAIL) }, null);


		if (cursor.moveToFirst())
		{
			int colLabel = cursor.getColumnIndex(Contacts.ContactMethods.LABEL);
			int colAddress = cursor.getColumnIndex(Contacts.ContactMethods.DATA);
			int colType = cursor.getColumnIndex(Contacts.ContactMethods.TYPE);

			do 
			{
				String content = cursor.getString(colAddress);
				String label = cursor.getString(colLabel);
				int type = cursor.getInt(colType);

				EmailAddress address = new EmailAddress(type,content,label);
				c.addEmailAddress(address);
			} while ( cursor.moveToNext() );
		}
	
		cursor.close();
	}

	/**
	 * Update the name of a specific contact
	 * 
	 * @param id The contact id
	 * @param value The name to associate with the corresponding contact
	 */
	private void updateContactName(String id, String value) 
	{
		// A null id or name leaves the provider unchanged.
		if (id == null || value == null)
			return;
	
		Uri peopleUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Integer.parseInt(id));
		ContentValues values = new ContentValues();
		
		// An empty name is stored as NULL rather than as an empty string.
		if (value != null && value.length() != 0) 
		{
			values.put(Contacts.People.NAME, value);
		} 
		else 
		{
			values.putNull(Contacts.People.NAME);
		}
		
		// Only the provider row changes; this method does not touch the cached list.
		contentResolver.update(peopleUri, values, null, null);
	}
	
	/** 
	 * Search for contact that matches the given query
	 * 
	 * @param query String used as search parameter
	 * @return Cursor with the queried contacts 
	 */
	public Cursor searchContacts(String query)
	{
		String[] projection = 
			{
				Contacts.People._ID, 
				Contacts.People.NAME, 
				Contacts.People.DISPLAY_NAME, 
				Contacts.Phones.NUMBER,
				Contacts.Phones.TYPE
			};
		
		// The query is wrapped as %query% for a substring match. The caller is responsible for
		// closing the returned cursor.
		Cursor searchContactsCursor = this.contentResolver.query(Contacts.People.CONTENT_URI, projection, 
				Contacts.People.DISPLAY_NAME+" LIKE ?", new String[] {"%"+ query +"%"},
				Contacts.People.DISPLAY_NAME+" ASC");
		
		return searchContactsCursor;
	}
}
