/*
 * Shows the incoming-call screen, labelled with the caller's contact name when one is found and
 * the raw number otherwise, and lets the user answer or reject the shared call from VoIPFactory.
 * Call and session events are only received between onResume and onPause, because the listeners
 * are registered and removed there. A missing call or session, or any reported failure or error,
 * shows one failure dialog whose cancel button finishes the activity. Volume-down silences the
 * ringtone.
 */
package com.ixronia.andrd.voip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.voip.manager.IncomingCallReceiver;
import com.ixronia.andrd.voip.manager.VoIPCall;
import com.ixronia.andrd.voip.manager.VoIPCallListener;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPRingtone;
import com.ixronia.andrd.voip.manager.VoIPSession;
import com.ixronia.andrd.voip.manager.VoIPSessionListener;
import com.ixronia.voiceengine.VoiceEngine;

public class VoIPIncomingCall extends Activity implements VoIPCallListener,
										   			      VoIPSessionListener{

	private static final int		DIALOG_CALL_FAILED = 0;
	
	public static final String 		KEY_REMOTE_NUMBER  = "remote-number";
	private String					remoteNumber;
	
	private VoIPCall				call;
	private VoIPSession				session;
	
	private VoIPRingtone			voipRingtone;
	
	/**
	 * Screen off lock
	 */
	private PowerManager.WakeLock 	wl;
	
	/**
	 * Answers the call, then opens the in-call screen with the same number; this activity is not
	 * finished here.
	 */
	private View.OnClickListener answerCall = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			call.answerCall();
			
			Intent i = new Intent(VoIPIncomingCall.this,VoIPInCall.class);
			// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the in-call screen out of the back stack
			// and the recent-tasks list.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			i.putExtra(KEY_REMOTE_NUMBER, remoteNumber);
			startActivity(i);
		}
	};
	
	/**
	 * Rejects the call and closes this screen at once, without waiting for a call event.
	 */
	private View.OnClickListener rejectCall= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			call.rejectCall();
			
			finish();
		}
	};

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Takes the wake lock from the receiver's static field; onPause releases it only if held
        // and then drops the reference.
        wl = IncomingCallReceiver.wl;
        
        
        //------------------------------
        //---------UI ------------------
        //------------------------------
        setContentView(R.layout.voip_incoming_call_screen);
        
        //get extras from intent
        Bundle b = getIntent().getExtras();
        // With no extras, remoteNumber stays null and is still used for the lookup and the label
        // below.
        if(b!=null){
        	remoteNumber = b.getString(KEY_REMOTE_NUMBER);
        }
        
        TextView number = (TextView)findViewById(R.id.voip_call_number);
        
        ContactManager cm = ContactFactory.getContactManager(this);
	
		Contact c = cm.getContactByNumber(remoteNumber);
		String contactName = null;
		if(c != null){
			contactName = c.getName();
		}
        
		// The contact name wins over the number; a missing label view is skipped.
		if(number != null){
			if(contactName != null){
				number.setText(contactName);
			}else{
				number.setText(remoteNumber);
			}
		}
		
		ImageButton answerBtn = (ImageButton)findViewById(R.id.answer_call);
		if(answerBtn != null){
			answerBtn.setOnClickListener(answerCall);
		}
		
		ImageButton rejectBtn = (ImageButton)findViewById(R.id.reject_call);
		if(rejectBtn != null){
			rejectBtn.setOnClickListener(rejectCall);
		}
		
		//------------------------------
		//---------Handle Call------------
		//------------------------------
		call = VoIPFactory.getVoIPCall();
		session = VoIPFactory.getVoIPSession();

		voipRingtone = VoIPFactory.getVoIPRingtone();
    }
    
    @Override
    protected void onPause() {
    	
    	if(this.call != null)
    		this.call.unregisterListener(this);
    	if(this.session != null)
    		this.session.unregisterListener(this);
    	
    	if (wl!=null)
    		if(wl.isHeld()){
    			wl.release();
    			wl = null;
    		}
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Both objects are needed to receive events; if either is null the failure dialog is shown
    	// instead.
    	if((call!=null) && (session!=null)){
    		
    		call.registerListener(this);
    		session.registerListener(this);
    	}else{
    		
    		showDialog(DIALOG_CALL_FAILED);
    	}
    }

	@Override
	public void onCallConnected() {
	}

	@Override
	public void onCallEnded(String remoteNumber) {
		finish();
	}

	@Override
	public void onCallIncoming(String remoteNumber) {
	}

	@Override
	public void onCallMissed(String remoteNumber) {
		// Sends the whole task to the background before finishing, so a missed call does not leave
		// this app in front.
		moveTaskToBack(true);
		finish();
	}

	@Override
	public void onCallFailed(String remoteNumber,int errcodeVoiplayer) {
		showDialog(DIALOG_CALL_FAILED);
	}

	@Override
	public void onCallHold() {
	}

	@Override
	public void onCallResume() {
	}

	@Override
	public void onCallRejected() {
	}

	@Override
	public void onCallAnswered() {
	}

	@Override
	public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {
		showDialog(DIALOG_CALL_FAILED);
	}

	@Override
	public void onSessionError(VoiceEngine.voiceEngineCode error) {
		showDialog(DIALOG_CALL_FAILED);

	}

	@Override
	public void onSessonUp() {
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only DIALOG_CALL_FAILED builds a dialog; any other id returns null.
		switch(id) {
		case DIALOG_CALL_FAILED:
			dialog = new AlertDialog.Builder(this)
        	.setIcon(R.drawable.alert_dialog_icon)
        	.setTitle(R.string.voip_call_fail_title)
        	.setMessage(R.string.voip_call_fail_text)
        	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			
        			finish();
        		}
        	})
        	.create();
		}
		return dialog;
	}

	/***
	 * Volume down button silences the ringtone
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consume = false;
		
		switch (keyCode) {
		
		// Volume-down is consumed only when a ringtone exists; otherwise it and every other key
		// fall through to the default handling.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			
			if(voipRingtone!=null){
				voipRingtone.silence();
				consume = true;
			}
			break;
		}
		
		if(!consume)
			return super.onKeyDown(keyCode, event);
		else
			return consume;
		
	}

	@Override
	public void onCallHeld() {
		
	}

}
