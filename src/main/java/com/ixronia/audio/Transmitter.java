package com.ixronia.audio;

import com.ixronia.voiceengine.VoiceEngine;

/**
 * Sending half of a call's audio. Mute reports its outcome as a VoiceEngine code.
 */
public interface Transmitter {

	public abstract String startTransmit();

	// Stops the audio recording and transmission
	public abstract void stopTransmit();
	
	/**
	 * 
	 * @param onOf mute on or off
	 */
	public abstract VoiceEngine.voiceEngineCode mute(boolean onOf);
}
