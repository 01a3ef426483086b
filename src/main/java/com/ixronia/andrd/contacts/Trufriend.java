package com.ixronia.andrd.contacts;

/**
 * Interface implemented to provide access to a Trufriend
 * 
 */
public interface Trufriend extends Contact
{
	/** Get account presence information */
	PresenceStatus getPresenceStatus();

	/** Get ixronia VoIP username */
	String getIxroniaUsername();

	/** Get ixronia real number */
	String getIxroniaNumber();
	
	/** Get GoogleTalk address */
	String getGoogleTalkAddress();
	
	/** Get VoIP gateway address */
	String getVoIPGateway();

	/** Set account presence information */
	void setPresenceStatus(PresenceStatus presence);


	/** Set ixronia VoIP username */
	void setIxroniaUsername(String username);

	/** Set ixronia real number */
	void setIxroniaNumber(String number);

	/** Set GoogleTalk address */
	void setGoogleTalkAddress(String gtalk);

	/** Set VoIP gateway address */
	void setVoIPGateway(String gateway);

}
