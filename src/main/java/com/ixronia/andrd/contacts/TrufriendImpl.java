package com.ixronia.andrd.contacts;

/**
 * 
 * Class which implements a generic a ixronia contact (trufriend).
 *
 */
public class TrufriendImpl extends ContactImpl implements Trufriend 
{
	/** Google Talk friend address */
	private String googleTalkAddress;

	/** Trufriend presence status */
	private PresenceStatus presence = new PresenceStatus(PresenceStatus.UNKNOWN);

	/** Ixronia VoIP username */
	private String ixroniaUsername;
	
	/** Ixronia number */
	private String ixroniaNumber;
	
	/** Ixronia VoIP gateway */
	private String voipGateway;

	@Override
	/** Returns the Google Talk address */
	public String getGoogleTalkAddress() 
	{
		// Address, username, number and gateway have no default and stay null until they are set.
		return googleTalkAddress;
	}

	@Override
	/** Returns the Trufriend presence status */
	public PresenceStatus getPresenceStatus() 
	{
		// Starts as UNKNOWN and is never null unless setPresenceStatus is given null.
		return presence;
	}

	@Override
	/** Returns the Trufriend Ixronia username */
	public String getIxroniaUsername() 
	{
		return ixroniaUsername;
	}

	@Override
	/** Returns the Trufriend Ixronia number (if available) */
	public String getIxroniaNumber() 
	{
		return ixroniaNumber;
	}

	@Override
	/** Returns the Trufriend preferred VoIP gateway */
	public String getVoIPGateway() 
	{
		return voipGateway;
	}

	@Override
	/** Set the trufriend Google Talk address */
	public void setGoogleTalkAddress(String address) 
	{
		googleTalkAddress = address;
	}

	@Override
	/** Set trufriend presence status */
	public void setPresenceStatus(PresenceStatus status) 
	{
		// Kept by reference. Trufriends given the same PresenceStatus object share every later
		// change to it.
		presence = status;
	}

	@Override
	/** Set trufriend Ixronia username */
	public void setIxroniaUsername(String username) 
	{ 
		ixroniaUsername = username;
	}

	@Override
	/** Set trufriend Ixronia number */
	public void setIxroniaNumber(String number) 
	{ 
		ixroniaNumber = number;
	}

	@Override
	/** Set trufriend preferred VoIP gateway */
	public void setVoIPGateway(String address) 
	{ 
		voipGateway = address; 
	}
	
}
