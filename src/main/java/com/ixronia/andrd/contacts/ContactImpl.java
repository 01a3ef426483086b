package com.ixronia.andrd.contacts;

import java.util.ArrayList;

/**
 * Implementation of a generic contact
 * 
 */
public class ContactImpl implements Contact 
{
	private String id;
	private String name;
	/**
	 * Both lists start empty, so the getters never return null. The getters hand out these same
	 * lists, so changes made by a caller show up in this contact.
	 */
	private ArrayList<PhoneNumber> phoneList = new ArrayList<PhoneNumber>();
	private ArrayList<EmailAddress> emailList = new ArrayList<EmailAddress>();
	
	/** Generic taxonomy constructor */
	ContactImpl() 
	{
		super();
	}

	@Override
	/** Add email address to contact */
	public void addEmailAddress(EmailAddress email) 
	{
		emailList.add(email);
	}

	@Override
	/** Add phone number to contact */
	public void addPhoneNumber(PhoneNumber phone) 
	{
		phoneList.add(phone);
	}

	@Override
	/** Get contact email addresses */
	public ArrayList<EmailAddress> getEmailAddresses() 
	{
		return emailList;
	}

	@Override
	/** Get contact id */
	public String getId() 
	{
		return id;
	}

	@Override
	/** Get contact name */
	public String getName() 
	{
		return name;
	}

	@Override
	/** Get contact phone numbers */
	public ArrayList<PhoneNumber> getPhoneNumbers() 
	{
		return phoneList;
	}

	@Override
	/** Set contact id */
	public void setId(String id) 
	{
		this.id = id;		
	}

	@Override
	/** Set contact name */
	public void setName(String name) 
	{
		this.name = name;
	}

	@Override
	/** Return a String representation of the contact */
	public String toString() 
	{
		// A null id or name prints as "null". Each phone and email goes on its own tab-indented
		// line. getLabel is used there, so a missing label falls back to the type name.
		String c = "Contact:\n\n"+"\tid: "+this.id+"\n\tname: "+this.name;
		for (int i = 0, pSize = this.phoneList.size(); i < pSize; i++)
		{
			c += "\n\tphone " + this.phoneList.get(i).getLabel() +" " +this.phoneList.get(i).getNumber();
		}

		for (int i = 0, eSize = this.emailList.size(); i < eSize; i++)
		{
			c += "\n\temail " + this.emailList.get(i).getLabel() +" "+this.emailList.get(i).getAddress();
		}
		return c;
	}

}
