package com.ixronia.andrd.voip.manager;

/**
 * VoIPRingtone interface
 */
public interface VoIPRingtone {

	/**
	 * silence
	 */
	void silence();
}
