package com.ixronia.andrd.voip.manager;

import android.content.Context;

/**
 * VoIPSession
 */
public interface VoIPSession {

	/**
	 * initialiseSession
	 */
	void initialiseSession(Context context);
	
	/**
	 * terminateSession
	 */
	void terminateSession();
	
	/**
	 * sessionActive
	 * @return
	 */
	boolean sessionActive();
	
	/**
	 * Register a VoIPSessionListener
	 * @param listener
	 */
	void registerListener(VoIPSessionListener listener);
    
    /**
     * Unregister a VoIPSessionListener
     * @param listener
     */
	void unregisterListener(VoIPSessionListener listener);
}
