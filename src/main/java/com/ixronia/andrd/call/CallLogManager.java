package com.ixronia.andrd.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.data.AppDbAdapter;
import com.ixronia.andrd.voip.manager.VoIPCallListener;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPServiceListener;
import com.ixronia.andrd.voip.manager.VoIPSessionListener;
import com.ixronia.common.CallLogEntry;
import com.ixronia.voiceengine.VoiceEngine;

/**
 * Singleton that writes entries to the app call log: for wormhole calls it copies them from the
 * native Android call log, and for VoIP calls it builds them from the listener callbacks.
 * VoIPCallLog collects fields across callbacks and is replaced after each write.
 */
public class CallLogManager implements VoIPCallListener, VoIPServiceListener, VoIPSessionListener{

	private static CallLogManager mCallLogManager;
	private Context context;
	private CallLogEntry VoIPCallLog;
	private boolean incomingCall = false;

	/**
	 * Synchronized so that the constructor, and its registration with VoIPFactory, runs only once.
	 */
	public static synchronized CallLogManager getInstance() {
		if (mCallLogManager == null) {
			mCallLogManager = new CallLogManager();
		}
		return mCallLogManager;
	}

	private CallLogManager() {
		VoIPFactory.registerListener(this);
		// ------------------------------------------------------------------------------
		// Make an Empty call log entry for VoIP so we have something to join
		// data to
		VoIPCallLog = new CallLogEntry();
	}

	/**
	 * Must be called before any method that uses context, which stays null until then.
	 */
	public void initialise(Context context) {
		// Ensure application context is used as it's destroyed when in the
		// background
		this.context = context.getApplicationContext();
	}

	/**
	 * Runs after an outgoing wormhole call ends. CallManager's numbers are cleared whether or not
	 * an entry was found, so isCalling() returns false afterwards.
	 */
	public void storeRealNumberForLatestCall() {
		String wormholeNumber = CallManager.getInstance(context)
				.getWormholeNumber();
		String targetNumber = CallManager.getInstance(context)
				.getTargetNumber();
		if (wormholeNumber != null && targetNumber != null) {
			// Find latest call in Android call-log with the wormhole number
			CallLogEntry callLog = findLatestNativeCallLogEntry(wormholeNumber);
			if (callLog != null) {
				addEntryToAppCallLog(callLog);
			}
		}
		CallManager.getInstance(context).onCallEnded();
	}

	/**
	 * Find latest call in Android call-log with the wormhole number
	 * 
	 * @param wormholeNumber
	 *            The number to look for in the call log
	 */
	public CallLogEntry findLatestNativeCallLogEntry(String wormholeNumber) {
		CallLogEntry callLog = null;
		// The query matches the wormhole number exactly and sorts by date, newest first, so the
		// first row is the latest call to it.
		String callLogCols[] = { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION };
		ContentResolver contentResolver = context.getContentResolver();
		// Order latest first - biggest number
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
				callLogCols, CallLog.Calls.NUMBER + "=?",
				new String[] { wormholeNumber }, CallLog.Calls.DATE + " DESC");
		// Is there a latest entry?
		if (cursor.moveToFirst()) {
			// Retrieve important details from the call log
			int colName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int colType = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int colDate = cursor.getColumnIndex(CallLog.Calls.DATE);
			int colDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
			// Create app call-log entry for latest entry
			callLog = new CallLogEntry();
			callLog.mName = cursor.getString(colName);
			// The native log holds the wormhole number, but the app entry stores the number the
			// user actually wanted to call.
			callLog.mPhoneNumber = CallManager.getInstance(context)
					.getTargetNumber();
			callLog.mType = cursor.getInt(colType);
			callLog.mDate = cursor.getLong(colDate);
			callLog.mDuration = cursor.getInt(colDuration);
			if (callLog.mName == null) {
				callLog.mName = callLog.mPhoneNumber;
			}
		}
		cursor.close();
		return callLog;
	}

	/**
	 * Add call log entry to the database, which is used by CallLogActivity to
	 * display our own call log
	 * 
	 * @param callLog
	 *            Entry to add to the WormClient call log
	 */
	public void addEntryToAppCallLog(CallLogEntry callLog) {
		AppDbAdapter.getInstance(context).createAppCallLogEntry(callLog.mName,
				callLog.mPhoneNumber, callLog.mType, callLog.mDate,
				callLog.mDuration);

		// The credit balance is requested again after every stored call.
		AccountManager.getInstance().requestCreditBalance();
	}

	@Override
	public void onCallAnswered() {
	}

	@Override
	public void onCallConnected() {
		VoIPCallLog.mDate = new java.util.Date().getTime();
		// mType of 0 means no earlier callback set a type, so a connected call defaults to
		// outgoing. An incoming call set to missed by onCallIncoming becomes incoming here.
		if (VoIPCallLog.mType == 0)
			VoIPCallLog.mType = CallLog.Calls.OUTGOING_TYPE;
		if (incomingCall == true) {
			VoIPCallLog.mType = CallLog.Calls.INCOMING_TYPE;
			incomingCall = false;
		}
	}

	@Override
	public void onCallEnded(String destination) {
		VoIPCallLog.mPhoneNumber = destination;
		addVoIPCalltoLog();

	}

	@Override
	public void onCallFailed(String destination, int Error) {
		VoIPCallLog.mPhoneNumber = destination;
		addVoIPCalltoLog();
	}

	@Override
	public void onCallHold() {
	}

	@Override
	public void onCallIncoming(String destination) {
		VoIPCallLog.mDate = new java.util.Date().getTime();
		VoIPCallLog.mPhoneNumber = destination;
		// Stays missed unless onCallConnected sees the incomingCall flag.
		VoIPCallLog.mType = CallLog.Calls.MISSED_TYPE;
		incomingCall = true;
	}

	@Override
	public void onCallMissed(String destination) {
		VoIPCallLog.mDate = new java.util.Date().getTime();
		VoIPCallLog.mPhoneNumber = destination;
		VoIPCallLog.mType = CallLog.Calls.MISSED_TYPE;
		addVoIPCalltoLog();
	}

	@Override
	public void onCallRejected() {
		// A rejected call is logged as incoming, not missed.
		VoIPCallLog.mType = CallLog.Calls.INCOMING_TYPE;
		addVoIPCalltoLog();
	}

	@Override
	public void onCallResume() {
	}

	@Override
	public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {		
	}

	@Override
	public void onCallHeld() {		
	}
	
	/**
	 * Adds the VoIP call to the Blue Phone call log
	 */
	private void addVoIPCalltoLog() {
		Log.d("CallLogManager",
				"addVoIPCalltoLog has been called, about to be added....");
		// Writes only when VoIPFactory has a current call. The entry is reset in every case, so a
		// call seen without one is dropped.
		if (VoIPFactory.getVoIPCall() != null) {
			// VoIPCallLog onCallStartTime, update call duration
			VoIPCallLog.mDuration = calculateCallDuration(VoIPFactory
					.getVoIPCall().getCallStartTime(), VoIPFactory
					.getVoIPCall().getCallFinishTime());

			// if we didn't receive a call established this will not be a
			// real call but a failed one.
			if (VoIPCallLog.mDate == 0) {
				// No dial entry just update the call timestamp
				VoIPCallLog.mDate = new java.util.Date().getTime();
			}

			// Query the contact manager
			ContactManager cm = ContactFactory
					.getContactManager(context.getApplicationContext());
			Contact someContact = cm.getContactByNumber(VoIPCallLog.mPhoneNumber);
			
			if (someContact != null) { 
				VoIPCallLog.mName = someContact.getName();
			}
	
			if (VoIPCallLog.mName == null)
				VoIPCallLog.mName = VoIPCallLog.mPhoneNumber;
			// ---------------------------------------------------------------------------
			// Ok up and running lets makes this a real call log!
			addEntryToAppCallLog(VoIPCallLog);
		}
		//Reset our VoIPCallLog
		VoIPCallLog = null;
		// A fresh entry and a cleared incoming flag stop type and date carrying into the next
		// call; mType returns to 0, so the next connect defaults to outgoing.
		VoIPCallLog = new CallLogEntry();
		incomingCall = false;
	}

	/**
	 * Calculates the call duration from the start and finish times
	 * 
	 * @param callStart
	 *            Call start in milliseconds
	 * @param callFinish
	 *            Call finish in milliseconds
	 * @return The call duration in seconds
	 */
	private int calculateCallDuration(Long callStart, Long callFinish) {
		// Times are in ms and the result is in whole seconds, e.g. start 10000 and finish 75500
		// give 65500 ms, which is 65 s. A start of 0 means the call never started and gives 0.
		return callStart == 0 ? 0 : (int) (callFinish - callStart) / 1000;
	}


	@Override
	public void onSessionError(VoiceEngine.voiceEngineCode error) {
		// Logs on a session error only when a number was recorded, i.e. a call was under way.
		if(VoIPCallLog.mPhoneNumber != null) {
			addVoIPCalltoLog();
		}
	}


	@Override
	public void onSessonUp() {
	}


	@Override
	public void onVoipServiceConnected() {
		// The call object can be null until the service connects, so the listener is attached here
		// rather than in the constructor.
		if (VoIPFactory.getVoIPCall() != null) {
			VoIPFactory.getVoIPCall().registerListener(this);
		}
	}


	@Override
	public void onVoipServiceDisconnected() {
		if (VoIPFactory.getVoIPCall() != null) {
			VoIPFactory.getVoIPCall().unregisterListener(this);
		}
		
	}

}
