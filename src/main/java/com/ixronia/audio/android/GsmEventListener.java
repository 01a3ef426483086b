/*
 * Callback carrying an integer state and an incoming number string.
 */
package com.ixronia.audio.android;

public interface GsmEventListener {
	public void gsmEvent(int state, String incomingNumber);
}
