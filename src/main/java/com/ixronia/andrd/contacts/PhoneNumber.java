package com.ixronia.andrd.contacts;

/**
 * Generic Class to store an PhoneNumber
 * 
 */
public class PhoneNumber
{
	/**
	 * PhoneNumber labels and labels constants.
	 * These are static, non-reloadable PhoneNumber. 
	 * Take care when using hard labels like these.
	 */
	public static final int PHONE_TYPE_HOME = 1;
	/**
	 * loadPhoneNumbers passes the provider's TYPE column straight in. getLabel names those rows
	 * correctly only if these values equal the provider's phone type codes.
	 */
	public static final int PHONE_TYPE_MOBILE = 2;
	public static final int PHONE_TYPE_WORK = 3;
	public static final int PHONE_TYPE_FAX_WORK = 4;
	public static final int PHONE_TYPE_FAX_HOME = 5;
	public static final int PHONE_TYPE_PAGER = 6;
	public static final int PHONE_TYPE_OTHER = 7;

	/** PhoneNumber label strings */
	public static final String PHONE_LABEL_HOME = "Home";
	public static final String PHONE_LABEL_MOBILE = "Mobile";
	public static final String PHONE_LABEL_WORK = "Work";
	public static final String PHONE_LABEL_FAX_WORK = "Fax Work";
	public static final String PHONE_LABEL_FAX_HOME = "Fax Home";
	public static final String PHONE_LABEL_PAGER = "Pager";
	public static final String PHONE_LABEL_OTHER = "Other";

	
	/** Phone type */
	int type;
	
	/** Phone number */
	String number;
	
	/** Phone number label */
	String label;
	
	/**
	 * Create a new PhoneNumber from the given type, number and label
	 * @param type The PhoneNumber type
	 * @param number The PhoneNumber number
	 * @param label The PhoneNumber label
	 */
	public PhoneNumber(int type, String number, String label)
	{
		this.type = type;
		this.number = number;
		this.label = label;
	}

	/** @return The PhoneNumber type */
	public int getType() 
	{
		return type;
	}

	/** @return The PhoneNumber number */
	public String getNumber()
	{
		return number;
	}

	/** @return The PhoneNumber label*/
	public String getLabel() 
	{
		String label;

		// Any non-null label, even an empty one, is returned unchanged; only a null label falls
		// back to the type. PHONE_TYPE_OTHER and any unknown code, such as 0 or 99, both give
		// "Other".
		if (this.label != null)
		{
			label = this.label;
		}
		else
		{
			switch(this.type)
			{
			case PHONE_TYPE_HOME:
				label = PHONE_LABEL_HOME;
				break;

			case PHONE_TYPE_MOBILE:
				label = PHONE_LABEL_MOBILE;
				break;
			 
			case PHONE_TYPE_WORK:
				label = PHONE_LABEL_WORK;
				break;
				
			case PHONE_TYPE_FAX_WORK:
				label = PHONE_LABEL_FAX_WORK;
				break;
				
			case PHONE_TYPE_FAX_HOME:
				label = PHONE_LABEL_FAX_HOME;
				break;
				
			case PHONE_TYPE_PAGER:
				label = PHONE_LABEL_PAGER;
				break;
				
			default:
				label = PHONE_LABEL_OTHER; // Unknown PhoneNumber type
			}
		}

		return label;
	}
}
