/*
 * Plays the device's default ringtone when a call comes in and stops it when the call is answered,
 * rejected, ended, missed, failed or hits a control error, or when silence is called. Hold, resume
 * and connect events leave playback unchanged.
 */
package com.ixronia.andrd.voip.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.ixronia.voiceengine.VoiceEngine;

/**
 * VoIPRingtoneImpl
 */
public class VoIPRingtoneImpl implements VoIPRingtone, VoIPCallListener {

	/**
	 * Static, so each new instance replaces the ringtone that every instance plays and stops.
	 */
	private static Ringtone ringtone;
	
	/**
	 * Constructor
	 * @param context
	 */
	public VoIPRingtoneImpl(Context context) {
		// RingtoneManager.getRingtone can return null, which is why play and stop both check for
		// null first.
		ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
	}
	
	/* (non-Javadoc)
	 * @see com.ixronia.andrd.voip.manager.VoIPRingtone#silence()
	 */
	public void silence() {
		stopRingtone();
	}
	
	/**
	 * playRingtone
	 */
	private void playRingtone() {
		
		if (ringtone != null) {
			ringtone.play();
		}
	}
	
	/**
	 * stopRingtone
	 */
	private void stopRingtone() {
		
		// Stops only a ringtone that is playing, so repeated end events are harmless.
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}

	@Override
	public void onCallIncoming(String remoteNumber) {
		
		playRingtone();
	}

	@Override
	public void onCallEnded(String remoteString) {
		
		stopRingtone();
	}
	
	@Override
	public void onCallFailed(String remoteNumber, int errorCode) {
		
		stopRingtone();
	}
	
	@Override
	public void onCallMissed(String remoteNumber) {
		
		stopRingtone();
	}
	
	@Override
	public void onCallHeld() {
		
		// no ringtone
	}
	
	@Override
	public void onCallHold() {
		
		// no ringtone
	}
	
	@Override
	public void onCallRejected() {
		
		stopRingtone();
	}
	
	@Override
    public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {
		
		stopRingtone();
    }
	
	@Override
    public void onCallAnswered() {
        
		stopRingtone();
    }
	
	@Override
    public void onCallResume() {
        
		// no ringtone
    }

    @Override
    public void onCallConnected() {
        
    }
}
