package com.ixronia.andrd.im.service;

/**
 * Implement this for a callback for when the number of unread 
 * messages changes. The new total unread count is passed in.
 *
 */
public interface ImUnreadMessageListener {

	/**
	 * Called directly on the thread that changed the count, not through a handler.
	 */
	public void onUnreadMessageChange(int count);
		
}
