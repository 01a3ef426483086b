package com.ixronia.andrd.contacts;

import java.util.Date;

/** 
 * Class used to access/store a contact presence information.
 * It may be used to cache presence information.
 * 
 */
public class PresenceStatus 
{
	/** Status definition */
	public final static int UNKNOWN = 0;
	/**
	 * Plain int codes. Neither constructor nor setPresence checks a value against them.
	 */
	public final static int OFFLINE = 1;
	public final static int ONLINE = 2;
	
	/** Account status identifier */
	private int status;
	
	/** The date of the last presence status check or date of the last cached presence information */
	private Date lastPresenceCheck;
	
	/** The date when the contact signed in last */
	private Date lastSignIn;
	
	/** The date when the contact signed out last */
	private Date lastSignOut;
	
	/** 
	 * Generic taxonomy constructor
	 * 
	 * @param status The status to be defined for this presence
	 */
	public PresenceStatus(int status)
	{
		// All three dates stay null with this constructor until they are set.
		this.status = status;
	}
	
	/** 
	 * Generic taxonomy constructor
	 * 
	 * @param status The status to be defined for this presence
	 * @param lastCheck The last presence check date
	 * @param lastSignIn The last sign in date
	 * @param lastSignOut The last sign out date
	 */
	public PresenceStatus(int status, Date lastCheck, Date lastSignIn, Date lastSignOut)
	{
		this.status = status;
		// The Date objects are stored by reference, so later changes the caller makes to them show
		// up here too.
		this.lastPresenceCheck = lastCheck;
		this.lastSignIn = lastSignIn; 
		this.lastSignOut = lastSignOut;
	}

	/** @return Get the contact presence status */
	public int getPresence() 
	{
		return status;
	}

	/** @param presenceStatus Sets a new presence */
	public void setPresence(int presenceStatus) 
	{
		// Any int is accepted. A value outside UNKNOWN, OFFLINE and ONLINE is kept as is.
		this.status = presenceStatus;
	}

	/** @return Date presence was last updated */
	public Date getPresenceLastChecked() 
	{
		// Returns the stored Date itself, so a caller that modifies it changes this status.
		return lastPresenceCheck;
	}

	/** @param lastCheck Sets the last time presence was updated */
	public void setPresenceLastChecked(Date lastCheck) 
	{
		this.lastPresenceCheck = lastCheck;
	}
	
	/** @return Date the contact last signed out */
	public Date getLastSignedOut() 
	{
		return lastSignOut;
	}

	/** @param lastSignOut Sets the last time the contact signed out */
	public void setLastSignedOut(Date lastSignOut) 
	{
		this.lastSignOut = lastSignOut;
	}
	
	/** @return Date the contact last signed in */
	public Date getLastSignedIn() 
	{
		return lastSignIn;
	}

	/** @param lastSignIn Sets the last time the contact signed in */
	public void setLastSignedIn(Date lastSignIn) 
	{
		this.lastSignIn = lastSignIn;
	}
}
