package com.ixronia.andrd.contacts;

/**
 * Generic Class to store an email address
 * 
 */
public class EmailAddress 
{
	/** PhoneNumber-like email types */
	public static final int EMAIL_TYPE_HOME = 1;
	/**
	 * Type codes are only read by getLabel, and only when no explicit label is set.
	 */
	public static final int EMAIL_TYPE_WORK = 2;
	public static final int EMAIL_TYPE_OTHER = 3;

	/** Email label strings */
	private static final String EMAIL_LABEL_HOME = "Home";
	private static final String EMAIL_LABEL_WORK = "Work";
	private static final String EMAIL_LABEL_OTHER = "Other";

	
	int type;
	String address;
	String label;

	/**
	 * Leaves type 0 and address and label null, so getLabel returns "Other".
	 */
	EmailAddress()
	{
		super();
	}
	
	public EmailAddress(int type, String address, String label)
	{
		this.type = type;
		this.address = address;
		this.label = label;
	}

	/** Returns the email address type */
	public int getType() 
	{
		return type;
	}

	/** Returns the email address of this EmailAddress */
	public String getAddress()
	{
		return address;
	}

	/** Returns the label of this email */
	public String getLabel() 
	{
		String label;

		// A non-null label is returned as is. Otherwise the type picks the label: EMAIL_TYPE_OTHER
		// and any unknown code both give "Other".
		if (this.label != null)
		{
			label = this.label;
		}
		else
		{
			switch(this.type)
			{
				case EMAIL_TYPE_HOME:
					label = EMAIL_LABEL_HOME;
				break;

				case EMAIL_TYPE_WORK:
					label = EMAIL_LABEL_WORK;
				break;

				default:
					label = EMAIL_LABEL_OTHER; // Unknown email type
			}
		}

		return label;
	}
}
