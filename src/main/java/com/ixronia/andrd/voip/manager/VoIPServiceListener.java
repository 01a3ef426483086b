package com.ixronia.andrd.voip.manager;

/**
 * VoIPServiceListener
 */
public interface VoIPServiceListener {
	
	/**
	 * Called when VoIP service is connected
	 */
	void onVoipServiceConnected();
	
	/**
	 * Called when VoIP service is disconnected
	 */
	void onVoipServiceDisconnected();

}
