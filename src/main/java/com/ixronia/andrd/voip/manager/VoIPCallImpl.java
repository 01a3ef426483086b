/*
 * Manages one VoIP call on top of a voice-engine VoiceCall, keeping hold, mute, in-call and
 * enabled flags and telling registered VoIPCallListeners of each change. Engine callbacks are
 * posted to a Handler, so state updates and listener calls run on the thread that built the
 * object. initialiseCall must run first, since it creates the shared call and stores the context
 * used for audio mode, system settings and wake locks. While a call is connected, the WiFi sleep
 * policy is forced to never and wake locks are held; both are undone when it ends.
 */
package com.ixronia.andrd.voip.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.ixronia.andrd.data.UserLogging;
import com.ixronia.voiceengine.VoiceCall;
import com.ixronia.voiceengine.VoiceCallListener;
import com.ixronia.voiceengine.VoiceEngine;
import com.ixronia.voiceengine.VoiceEngineFactory;

import java.util.ArrayList;

public class VoIPCallImpl implements VoIPCall, VoiceCallListener {

	private Context c;

	/**
	 * These locks are shared by all instances. lock creates each only when absent and nulls it on
	 * release, so repeated lock(true) acquires only once.
	 */
	static PowerManager.WakeLock partialWakeLock;
	static PowerManager.WakeLock screenWakeLock;

	private static VoiceEngineFactory voiceEngineFactory = VoiceEngineFactory
			.getInstance();
	/**
	 * Static, so every instance drives the same engine call; each initialiseCall replaces it.
	 */
	private static VoiceCall call;

	/**
	 * Times come from SystemClock.elapsedRealtime, milliseconds since boot, so their difference is
	 * a duration unaffected by wall-clock changes.
	 */
	private long callStartTime;
	private long callFinishTime;
	private ArrayList<VoIPCallListener> listeners = new ArrayList<VoIPCallListener>();
	private boolean onHold = false;
	private boolean onMute = false;
	private boolean inCall = false;
	private boolean isEnabled = true;
	private String remoteNumber = null;
	/**
	 * A value of -1 means no policy was saved, and voipCallEnded then writes the default instead.
	 */
	private int oldWifiPolicy = -1;

	private static String x10_model1 = "X10i";
	private static String x10_model2 = "X10a";
	private static String x10_model3 = "U10i";
	private static String x10_model4 = "U10a";
	private static String x10_model5 = "E10i";
	private static String x10_model6 = "E10a";
	private static String galaxyS_model = "GT-I9000";
	private static String san_fran_model = "San Francisco";


	@Override
	public void initialiseCall(Context c) {
		call = voiceEngineFactory.createVoiceCall(this);
		this.c = c;
	}

	@Override
	public void answerCall() {

		if (call != null) {
			// The start time is taken before answering, and listeners are told only when a call
			// exists.
			callStartTime = SystemClock.elapsedRealtime();
			call.answer();
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).onCallAnswered();
			}
		}

	}

	@Override
	public void endCall() {
		// Listeners are not told here; onCallEnded comes only through the ENDED_CALL message.
		inCall = false;
		if (call != null) {
			call.end();
			callFinishTime = SystemClock.elapsedRealtime();	
		}	
	}

	@Override
	public void holdCall(boolean hold) {

		setCallHold(hold);

		// The list size is read once, so listeners must not be added or removed while they are
		// being notified.
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			if (onHold) {
				listeners.get(i).onCallHold();
			} else {
				listeners.get(i).onCallResume();
			}
		}
	}

	@Override
	public boolean inCall() {
		return inCall;
	}

	@Override
	public boolean onHold() {
		return onHold;
	}

	@Override
	public void rejectCall() {
		inCall = false;
		if (call != null) {
			call.reject();
		}	
		// Listeners are told even when no engine call exists.
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallRejected();
		}
	}

	@Override
	public VoiceEngine.voiceEngineCode startCall(String number) {
		
		// The audio mode is set before the call is placed, so routing is ready when it starts.
		preInitialiseVoiceEngine();
		
		remoteNumber = number;
		// When disabled, no call is placed and IN_USE is returned. When enabled, call must already
		// exist because it is used unchecked. The start time is set even if placing fails, and
		// inCall becomes true only on OK.
		VoiceEngine.voiceEngineCode ret = VoiceEngine.voiceEngineCode.IN_USE;
		if (isEnabled) {
			callStartTime = SystemClock.elapsedRealtime();
			ret = call.placeCall(number);
		}
		if (ret == VoiceEngine.voiceEngineCode.OK) {
			inCall = true;
		}

		return ret;
	}

	@Override
	public void playDTMF(String dtmf) {
		call.sendDTMF(dtmf, 0);
	}

	@Override
	public void enable() {
		isEnabled = true;
	}

	@Override
	public void disable() {
		isEnabled = false;
	}

	@Override
	public long getCallStartTime() {	
		return callStartTime;
	}

	@Override
	public long getCallFinishTime() {
		return callFinishTime;
	}

	@Override
	public void registerListener(VoIPCallListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(VoIPCallListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Each case matches a code posted by one engine callback below; unknown codes fall through to
	 * the default Handler behaviour.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VoIPCallMessage.INCOMING_CALL:
				String incRemoteNumber = (String) msg.obj;
				voipCallIncoming(incRemoteNumber);
				break;
			case VoIPCallMessage.MISSED_CALL:
				String missedRemoteNumber = (String) msg.obj;
				voipCallMissed(missedRemoteNumber);
				break;
			case VoIPCallMessage.ENDED_CALL:
				voipCallEnded();
				break;
			case VoIPCallMessage.CONNECTED_CALL:
				voipCallConnected();
				break;
			case VoIPCallMessage.FAILED_CALL:
				int errorCode = msg.arg1;
				voipCallFailed(errorCode);
				break;
			case VoIPCallMessage.CALL_CONTROL_ERROR:
				String errorCodeName = (String) msg.obj;
				// The error travels as its enum name and is converted back here; valueOf accepts
				// it because it came from name() on the same enum.
				VoiceEngine.voiceEngineCode voiceEngineErrorCode = VoiceEngine.voiceEngineCode
						.valueOf(errorCodeName);
				voipCallError(voiceEngineErrorCode);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/* Event handling from VoiceCallListener */

	@Override
	public void connectedCall() {
		// The event is logged on the callback's thread, before the message is handled.
		UserLogging.userEvent("VoIP call made");
		Message msg = handler.obtainMessage(VoIPCallMessage.CONNECTED_CALL);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void endedCall() {
		Message msg = handler.obtainMessage(VoIPCallMessage.ENDED_CALL);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void failedCall(int failureCode) {
		// The failure code travels in arg1; arg2 is unused.
		Message msg = handler.obtainMessage(VoIPCallMessage.FAILED_CALL,
				failureCode, 0);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void incomingCall(String remoteNumber, String accountUID) {

		// Unlike the other callbacks, this sets the audio mode at once on the calling thread,
		// before the message is handled.
		preInitialiseVoiceEngine();

		Message msg = handler.obtainMessage(VoIPCallMessage.INCOMING_CALL,
				remoteNumber);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void missedCall(String remoteNumber, String accountUid) {
		Message msg = handler.obtainMessage(VoIPCallMessage.MISSED_CALL,
				remoteNumber);
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	@Override
	public void callControlError(VoiceEngine.voiceEngineCode errorCode) {
		Message msg = handler.obtainMessage(VoIPCallMessage.CALL_CONTROL_ERROR,
				errorCode.name());
		if (msg != null) {
			msg.sendToTarget();
		}
	}

	/* Ancillary methods */

	private void setCallHold(boolean hold) {
		onHold = hold;
		if (call != null) {
			call.hold(hold);
		}
	}

	@Override
	public void muteCall(boolean mute) {
		setCallMute(mute);
	}

	public boolean onMute() {
		return onMute;
	}

	private void setCallMute(boolean mute) {
		onMute = mute;
		if (call != null) {
			call.mute(mute);
		}
	}

	public String getRemoteNumber() {
		return remoteNumber;
	}

	private void voipCallIncoming(String remoteNumber) {
		this.remoteNumber = remoteNumber;

		if (!isEnabled) {
			// user has asked not to receive VoIP calls for the time being. Send
			// a Busy back to the
			// network.
			call.busy();
		} else {
			// Only when enabled is the call marked active and listeners told; the number is stored
			// either way.
			inCall = true;

			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).onCallIncoming(remoteNumber);
			}
		}
	}

	private void voipCallMissed(String remoteNumber) {
		// A missed call gets equal start and finish times, so its duration is zero. Its number is
		// cleared only after listeners receive it.
		callStartTime = SystemClock.elapsedRealtime();
		callFinishTime = callStartTime;
		inCall = false;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallMissed(remoteNumber);
		}
		this.remoteNumber = null;
	}

	private void voipCallConnected() {
		inCall = true;
		//Remember previous WiFi sleep policy
		oldWifiPolicy = Settings.System.getInt(c.getContentResolver(), 
				Settings.System.WIFI_SLEEP_POLICY,0);
		//Never sleep while on a call
		Settings.System.putInt(c.getContentResolver(),
                Settings.System.WIFI_SLEEP_POLICY,
                Settings.System.WIFI_SLEEP_POLICY_NEVER);
		
		// Both wake locks are taken after the WiFi policy change and before listeners hear of the
		// connection.
		lock(true);
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallConnected();
		}
	}

	private void voipCallEnded() {
		inCall = false;
		// The policy saved on connect, read as 0 if the setting was missing, is written back.
		if (oldWifiPolicy != -1) { 
			// we have something to restore
			Settings.System.putInt(c.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY, 
					oldWifiPolicy);
		}else{
			// use the WIFI_SLEEP_POLICY_DEFAULT
			Settings.System.putInt(c.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY, 
					Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		}
		
		// Wake locks are released and the finish time is set before listeners are told, so the
		// call duration is complete when they run.
		lock(false);
		callFinishTime = SystemClock.elapsedRealtime();
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallEnded(remoteNumber);
		}
		// Number, hold and mute are reset only after listeners have received the ended call.
		remoteNumber = null;
		onHold = false;
		onMute = false;
		inCall = false;
	}

	private void voipCallFailed(int failureCode) {
		// Listeners get the number before it is cleared. The finish time is set only after they
		// are told, so during their callbacks it still holds the previous value.
		inCall = false;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallFailed(remoteNumber, failureCode);
		}
		remoteNumber = null;
		callFinishTime = SystemClock.elapsedRealtime();
		onHold = false;
		onMute = false;
		inCall = false;
	}

	private void voipCallError(VoiceEngine.voiceEngineCode errorCode) {
		// Unlike a failure, an error keeps remoteNumber and the call times; only the flags are
		// reset.
		inCall = false;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallControlError(errorCode);
		}
		onHold = false;
		onMute = false;
		inCall = false;
	}

	/**
	 * Message codes, which must all differ because the handler switches on them.
	 */
	private static class VoIPCallMessage {
		static final int INCOMING_CALL = 0;
		static final int MISSED_CALL = 1;
		static final int ENDED_CALL = 2;
		static final int CONNECTED_CALL = 3;
		static final int FAILED_CALL = 4;
		static final int CALL_CONTROL_ERROR = 5;
	}

	@Override
	public void freeCall() {
		// call may not have been created yet
		if (call != null) {
			call.free();
		}
	}

	@Override
	public void callHeld(boolean held) {

		// Forwards the engine's held event without its flag and without touching onHold, unlike
		// holdCall.
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			listeners.get(i).onCallHeld();
		}
	}

	@Override
	public void participantsChanged(String[] participants) {

	}

	@Override
	public void dtmfEventCompleted() {

	}

	/**
	 * Initialises AudioManager in the correct MODE depending on the Phone
	 * model.
	 * 
	 * @return true if the audio mode was switched to in-call mode.
	 */

	private boolean preInitialiseVoiceEngine() {
		boolean ret = false;
		
		// The first seven model names must match exactly, ignoring case; the last only has to
		// appear somewhere in the model string, in any case. Uses the context stored by
		// initialiseCall.
		if (Build.MODEL.equalsIgnoreCase(x10_model1)
				|| Build.MODEL.equalsIgnoreCase(x10_model2)
				|| Build.MODEL.equalsIgnoreCase(x10_model3)
				|| Build.MODEL.equalsIgnoreCase(x10_model4)
				|| Build.MODEL.equalsIgnoreCase(x10_model5)
				|| Build.MODEL.equalsIgnoreCase(x10_model6)
				|| Build.MODEL.equalsIgnoreCase(galaxyS_model)
				|| (Build.MODEL.toLowerCase().contains(san_fran_model.toLowerCase()))) {
			Log.d("VoIPInCall",
					"Setting the audio to route specially IN_CALL mode");
			AudioManager am = (AudioManager) c
					.getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_CALL);
			ret = true;
		}

		return ret;
	}

	/**
	 * true takes a partial lock, which keeps the CPU running, and a second lock that turns the
	 * screen on dim; false releases whichever of them is held.
	 */
	public void lock(boolean lock) {
		if (lock) {
			if (partialWakeLock == null) {
				partialWakeLock = ((PowerManager) c.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Callvista");
				partialWakeLock.acquire();
			}
		} else {
			if (partialWakeLock != null) {
				partialWakeLock.release();
				partialWakeLock = null;
			}
		}

		if (lock) {
			if (screenWakeLock == null) {
				screenWakeLock = ((PowerManager) c.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
								"Callvista");
				screenWakeLock.acquire();
			}
		} else {
			if (screenWakeLock != null) {
				screenWakeLock.release();
				screenWakeLock = null;
			}
		}
	}
}
