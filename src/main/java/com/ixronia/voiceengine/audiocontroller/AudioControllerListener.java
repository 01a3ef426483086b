package com.ixronia.voiceengine.audiocontroller;

/**
 * Listener interface for events occurring in the audio sending process
 */
public interface AudioControllerListener {

	/**
	 * called when DTMF sending is complete
	 */
	public void dtmfEventCompleted();
}
