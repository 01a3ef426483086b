package com.ixronia.andrd.contacts;

import android.database.Cursor;

import java.util.ArrayList;

/** 
 * Generic interface for a Contact Manager
 * 
 */
public interface ContactManager 
{
	/**
	 * Create a new contact
	 * 
	 * @param name The name of the contact
	 * @return Newly created contact or null in case of error
	 */
	Contact createNewContact(String name);
	
	/**
	 * Get all contacts as a Java ArrayList 
	 * 
	 * @return An ArrayList with all the device contacts
	 */
	ArrayList<Contact> getAllContacts();
	
	/**
	 * Get all contacts as a Android Database Cursor
	 * 
	 * @return All contacts as a Cursor
	 */
	Cursor getAllContactsAsCursor();
	
	/**
	 * Get a Contact with the provided ID
	 * @param id The id of the contact
	 * @return The contact with the provided id
	 * @throws NullPointerException in case of a contact 
	 * with the provided id can't be found
	 */
	Contact getContactById(String id) throws NullPointerException;
	
	/**
	 * Get Contact with the provided name
	 * 
	 * @param name Contact name
	 * @return The first Contact with the specified name or null if it doesn't exist or any error occurs
	 */
	Contact getContactByName(String name);
	
	/**
	 * Get the contact with the specified telephone number
	 *
	 * @param number Contact number
	 * @return The first Contact with the specified number or null if it doesn't exist or any error occurs
	 */
	Contact getContactByNumber(String number);
	
	/** 
	 * Update contact.
	 * Currently only supports editing name 
	 * 
	 * @param contact The given contact to be updated. 
	 */
	void updateContact(Contact contact);
	
	/** 
	 * Search for contact that matches the given query
	 * 
	 * @param query String used as search parameter
	 * @return Cursor with the queried contacts 
	 */
	Cursor searchContacts(String query);
}
