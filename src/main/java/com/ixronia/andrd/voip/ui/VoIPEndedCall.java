package com.ixronia.andrd.voip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class shows the screen after a VoIP call has finished. Screen is
 * timed to close after 2 secs.
 * 
 */
public class VoIPEndedCall extends Activity {
	/**
	 * Intent extra holding the number shown on this screen.
	 */
	public final static String KEY_CALLER_ID = "caller-id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voip_ended_call_screen);
		String number = null;
		Bundle b = getIntent().getExtras();
		// Extras may be absent; number then stays null and is passed to the contact lookup as is.
		if (b != null)
			number = b.getString(KEY_CALLER_ID);
		TextView callerId = (TextView) findViewById(R.id.caller_id);
		ContactManager cm = ContactFactory.getContactManager(this);
		Contact c = cm.getContactByNumber(number);
		String contactName = null;// if no contact, put phone number
		if (c != null)
			contactName = c.getName();
		if (callerId != null) {
			// Prefer the contact name; otherwise show the raw number, which may be null.
			if (contactName != null)
				callerId.setText(contactName);
			else
				callerId.setText(number);
		}

		// finish activity after 2 secs
		Timer t = new Timer();
		// The task runs 2000 ms later on the Timer's own thread, not the UI thread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

}
