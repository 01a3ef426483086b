package com.ixronia.andrd.contacts;

import java.util.ArrayList;

/**
 * Interface implemented by any different API contact
 * 
 */
public interface Contact 
{
	/** Get contact name */
	String getName();
	
	/** Get contact phone numbers */
	ArrayList<PhoneNumber> getPhoneNumbers();

	/** Get contact email addresses  */
	ArrayList<EmailAddress> getEmailAddresses();
	
	/** Get contact id */
	String getId();

	/** Set contact id */
	void setId(String id);

	/** Set contact name */
	void setName(String name);

	/** Add a contact phone number*/
	void addPhoneNumber(PhoneNumber phone);

	/** Add a contact email address*/
	void addEmailAddress(EmailAddress email);
	
	/** Return a String representation of the contact */
	String toString();
}
