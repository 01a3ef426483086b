package com.ixronia.audio;

import com.ixronia.voiceengine.VoiceEngine;

/**
 * Controls a call's audio as one unit. Mute reports its outcome as a VoiceEngine code.
 */
public interface StreamHandler {
	/**
	 * Starts the audio handling
	 * 
	 **/	
	public abstract String start();
	
	
	/**
	 *  Stops the audio handling
	 **/
	public abstract void stop();
	
	/**
	 * 
	 * @param onOf mute on or off
	 */
	public abstract VoiceEngine.voiceEngineCode mute(boolean onOf);
}
