/*
 * Turns VoIP, instant-message and call-log events into status-bar notifications for the app. On
 * creation it registers with VoIPFactory for service events, attaches itself to the current call
 * and session when the VoIP service connects, and binds to ImService only to install itself as the
 * unread-message listener. Four fixed notification ids are reused, so each new post replaces the
 * earlier one of the same kind: the standing status icon, missed calls, a call in progress and
 * unread messages. setIxroniaStatus recomputes the status icon from the cached show-all and
 * intercept options whenever session state or those preferences change.
 */
package com.ixronia.andrd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.Preference;
import android.util.Log;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallLogListener;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.im.service.ImService;
import com.ixronia.andrd.im.service.ImUnreadMessageListener;
import com.ixronia.andrd.im.ui.RosterActivity;
import com.ixronia.andrd.ui.LaunchActivity;
import com.ixronia.andrd.ui.UiMain;
import com.ixronia.andrd.voip.manager.VoIPCall;
import com.ixronia.andrd.voip.manager.VoIPCallListener;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.manager.VoIPServiceListener;
import com.ixronia.andrd.voip.manager.VoIPSession;
import com.ixronia.andrd.voip.manager.VoIPSessionListener;
import com.ixronia.andrd.voip.ui.VoIPInCall;
import com.ixronia.voiceengine.VoiceEngine;

public class NotificationService extends Service 
								 implements VoIPServiceListener, 
								 			VoIPSessionListener, 
								 			VoIPCallListener, 
								 			Preference.OnPreferenceChangeListener, 
								 			ImUnreadMessageListener,
								 			CallLogListener {

	private static final String TAG = "NotificationService";

	/**
	 * Set in onCreate only when AppService exists and cleared in onDestroy; getInstance callers,
	 * including the static ServiceConnection, reach the service through it, so it is null before
	 * creation and after destruction.
	 */
	private static NotificationService self;
	/**
	 * Stays null if onCreate stops early, which is why most notify and cancel calls test it first.
	 */
	private static NotificationManager notificationManager;
	
	/**
	 * Notification ids passed to notify and cancel; posting again with the same id replaces the
	 * shown notification instead of adding another.
	 */
	private final static int IXRONIA_STATUS = 0;
	private final static int MISSED_CALL = 1;
	private final static int CALL_IN_PROGRESS = 2;
	private final static int IM_RECEIVED = 3;
	
	private final static int NOTIFICATION_ICON_SIP_REG = R.drawable.icon_sip_registered;			// Green CAD
	private final static int NOTIFICATION_ICON_UNREAD_IM = R.drawable.icon_im_red;				// Red Msg
	private final static int NOTIFICATION_ICON_BLUE_STANDARD = R.drawable.icon_tpa_enabled;		// Blue CAD 
	private final static int NOTIFICATION_ICON_GREEN_PHONE = R.drawable.icon_viop_inprog;		// Green phone
	private final static int NOTIFICATION_ICON_RED_PHONE = R.drawable.icon_missed_call;			// Red  Phone
	private final static int NOTIFICATION_ICON_GREY_STANDARD = R.drawable.icon_sip_unregistered; // CAD with no colour
	/**
	 * Counts missed calls since the last onCallLogOpened or onCreate; any value above one switches
	 * the missed-call text to the plural count form.
	 */
	private static int missedCallCount;
	
	/**
	 * True when the stored notification option equals 1; while it is false, the status icon
	 * appears only when a VoIP session is active.
	 */
	boolean cachedShowAllNotifications; 
	/**
	 * Intercept option last read at creation or set through preferences; setIxroniaStatus treats 0
	 * as tpa enabled.
	 */
	int cachedInterceptOtion;
	
	public static NotificationService getInstance() {
		return self;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Without a running AppService the service stops at once and leaves self and
		// notificationManager unset.
		if (AppService.getInstance() == null) {
			stopSelf();
		} else {
			self = this;
			missedCallCount = 0; // ensure missed in previous session don't taint this one
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			VoIPFactory.registerListener(this);
			// The stored notification option decides whether the first status shows all icons.
			cachedShowAllNotifications = AccountManager.getInstance().getNotificationOption(this) == 1;
			// The intercept option is passed in directly because cachedInterceptOtion is only
			// filled in after the bind below.
			setIxroniaStatus(AccountManager.getInstance().getInterceptOption(getApplicationContext()));
			
			// SET IM LISTENER
			Intent bindIntent = new Intent(this, ImService.class);
			// Flag 0 binds without creating ImService, so the listener is installed only once that
			// service is running; the connection then unbinds itself.
			bindService(bindIntent, connection, 0);
			cachedInterceptOtion = AccountManager.getInstance().getInterceptOption(this);
		}
	}

	@Override
	public void onDestroy() {
		self = null;
		VoIPFactory.unregisterListener(this);
		// Leaves the ongoing call and session, as when the VoIP service goes.
		onVoipServiceDisconnected();
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public void onVoipServiceConnected() {
		
		// This method attaches the listener only to the call and session that exist when it runs.
		VoIPCall ongoingCall = VoIPFactory.getVoIPCall();
		if (ongoingCall != null) {
			ongoingCall.registerListener(this);
		}
		VoIPSession voipSession = VoIPFactory.getVoIPSession();
		if ( voipSession != null) {
			voipSession.registerListener(this);
		}
	}

	@Override
	public void onVoipServiceDisconnected() {
		
		VoIPCall ongoingCall = VoIPFactory.getVoIPCall();
		if (ongoingCall != null) {
			ongoingCall.unregisterListener(this);
		}
		VoIPSession voipSession = VoIPFactory.getVoIPSession();
		if ( voipSession != null) {
			voipSession.unregisterListener(this);
		}
		// Recomputes the status icon from the current session state and the stored intercept
		// option.
		setIxroniaStatus(AccountManager.getInstance().getInterceptOption(getApplicationContext()));
		
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
	}

	@Override
	public void onSessionError(VoiceEngine.voiceEngineCode error) {
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
		setIxroniaStatus(AccountManager.getInstance().getInterceptOption(getApplicationContext()));
	}

	@Override
	public void onSessonUp() {
		// With the session up, setIxroniaStatus shows the registered icon if sessionActive reports
		// true.
		setIxroniaStatus(AccountManager.getInstance().getInterceptOption(getApplicationContext()));
	}
	
	@Override
	public void onCallConnected() {
		// create notification intent for call in progress
		Intent callNotificationIntent = new Intent(this, com.ixronia.andrd.voip.ui.VoIPInCall.class);
		// Incoming and connected calls share the CALL_IN_PROGRESS id, so this notice replaces the
		// incoming one rather than adding a second.
		showOngoingNotification(CALL_IN_PROGRESS,
								NOTIFICATION_ICON_GREEN_PHONE,
								R.string.call_progress_notification_ticker,
								R.string.call_progress_notification_text,
								callNotificationIntent);
	}

	@Override
	public void onCallEnded(String remoteNumber) {
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
	}

	@Override
	public void onCallIncoming(String remoteNumber) {
		
		// create notification intent for ongoing call notification
		Intent callNotificationIntent = new Intent(this, com.ixronia.andrd.voip.ui.VoIPInCall.class);

		showOngoingNotification(CALL_IN_PROGRESS, 
								NOTIFICATION_ICON_GREEN_PHONE, 
								R.string.call_progress_notification_ticker, 
								R.string.call_progress_notification_text, 
								callNotificationIntent);
	}

	@Override
	public void onCallMissed(String remoteNumber) {

		// Cancel any existing ON GOING call notifications
		notificationManager.cancel(CALL_IN_PROGRESS);
		
		missedCallCount++;
		String contentText = null;
		String tickerText = null;
		String name = null;
		// Uses the static instance as context; the contact name is preferred, and the raw number
		// is the fallback when no contact or no name is found.
		ContactManager cm = ContactFactory.getContactManager(self);
		Contact c = cm.getContactByNumber(remoteNumber);
		// Use the name if we can lookup
		if (c != null) {
			name = c.getName();
		}
		// If not then just use the remoteNumber
		if (name == null) {
			name = remoteNumber;
		}
		
		// now build to approrpiate text notification
		if (1 < missedCallCount) {
			contentText = getString(R.string.missed_call_notification_plural_text_prefix) + missedCallCount + getString(R.string.missed_call_notification_plural_text_postfix);
			tickerText = getString(R.string.missed_call_notification_plural_text_prefix) + missedCallCount + getString(R.string.missed_call_notification_plural_text_postfix);
		} else {
			contentText = getString(R.string.missed_call_notification_singular_text_prefix) + name + getString(R.string.missed_call_notification_singular_text_postfix);
			tickerText = getString(R.string.missed_call_notification_singular_text_prefix) + name + getString(R.string.missed_call_notification_singular_text_postfix);
		}
		
		// Selecting the notification opens the main UI with the call-log tab requested through the
		// active-tab extra.
		Intent intent = new Intent(this, UiMain.class);
		intent.putExtra("active-tab", UiMain.CALL_LOG_TAB);

		showEventNotification(MISSED_CALL,
							 NOTIFICATION_ICON_RED_PHONE,
							 tickerText,
							 contentText,
							 intent);
	}

	@Override
	public void onCallFailed(String remoteNumber, int failureCode) {
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
	}

	@Override
	public void onCallHold() {
	}

	@Override
	public void onCallResume() {
	}
	
	@Override
	public void onCallRejected() {
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
	}
	
	@Override
	public void onCallAnswered() {
	}
	
	@Override
	public void onCallControlError(VoiceEngine.voiceEngineCode errorCode) {
		if (notificationManager != null) {
			notificationManager.cancel(CALL_IN_PROGRESS);
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.e(TAG, "onPreferenceChanged has been called");
		// A NotificationOptions change sets the show-all flag when the new value parses to 1, so
		// "1" gives true and "0" gives false; any other preference key is taken as the intercept
		// option. Both branches redraw the status icon at once, and a value that is not a numeric
		// string makes parseInt throw.
		if ("NotificationOptions".equals(preference.getKey())) {
			cachedShowAllNotifications = Integer.parseInt("1") == Integer.parseInt((String) newValue);
			setIxroniaStatus(cachedInterceptOtion);
		} else {
			cachedInterceptOtion = Integer.parseInt((String) newValue);
			setIxroniaStatus(cachedInterceptOtion);
		}
		
		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	public void onCallHeld() {
		
	}

	public void onUnreadMessageChange(int newCount) {
		Log.d(TAG, "WaitingMessages  " + newCount);
		
		// Example: 3 unread gives the ticker prefix + " 3 " + plural postfix and the content "3 "
		// + plural text; exactly 1 uses the singular strings, and 0 or less cancels the
		// notification.
		if(newCount > 0) {
			String tickerText = getString(R.string.im_received_notification_ticker_prefix) + " " + newCount + " ";

			tickerText += (newCount == 1) ? getString(R.string.im_received_notification_ticker_postfix_singular) : getString(R.string.im_received_notification_ticker_postfix_plural);
			String contentText = (newCount == 1) ? getString(R.string.im_received_notification_text_singular) : (newCount + " " + getString(R.string.im_received_notification_text_plural));						
			Intent intent = new Intent(this, RosterActivity.class);
			showEventNotification(IM_RECEIVED, NOTIFICATION_ICON_UNREAD_IM, tickerText, contentText, intent);
		}
		else
			notificationManager.cancel(IM_RECEIVED);
	}
	
	@Override
	public void onCallLogOpened() {
		// Reset together with the notification, so the next missed call starts again with the
		// singular text.
		missedCallCount = 0;
		notificationManager.cancel(MISSED_CALL);
	}
	
	/**
	 * Event notifications carry the app name as title and clear themselves when tapped; the caller
	 * supplies the already-built ticker and content strings.
	 */
	private void showEventNotification(int notification, 
									   int iconResourceId, 
									   String tickerText, 
									   String contentText, 
									   Intent intent) {

		Notification notobj = new Notification(iconResourceId, tickerText, System.currentTimeMillis());
		notobj.flags |= Notification.FLAG_AUTO_CANCEL;				// Automatically cancels on selection
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notobj.setLatestEventInfo(this, getString(R.string.app_name), contentText, contentIntent);
		if (notificationManager != null) {
			notificationManager.notify(notification, notobj);
		}
	}
	
	/**
	 * Unlike showEventNotification, this takes string resource ids and builds a notification the
	 * user cannot dismiss, which stays until it is cancelled by id.
	 */
	private void showOngoingNotification(int notification, 
										 int iconResourceId, 
										 int tickerTextId, 
										 int contentTextId, 
										 Intent intent) {
		String contentText = getString(contentTextId);
		String tickerText = getString(tickerTextId);
		Notification notobj = new Notification(iconResourceId, tickerText, System.currentTimeMillis());
		notobj.flags |= Notification.FLAG_ONGOING_EVENT;			// Cannot be dismissed whilst service still active 
		notobj.flags |= Notification.FLAG_NO_CLEAR;					// Do not clear when all event notifications are cleared
		// setFlags replaces any flags the caller had already set on the intent.
		intent.setFlags(	Intent.FLAG_ACTIVITY_NO_HISTORY | 		// Do not keep the launched activity in the history stack
							Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	// Bring an already running instance of the activity to the front
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notobj.setLatestEventInfo(this, getString(R.string.app_name), contentText, contentIntent);
		if (notificationManager != null) {
			notificationManager.notify(notification, notobj);
		}
	}
	
	/**
	 * With show-all on, an active session gives the registered icon, otherwise intercept option 0
	 * gives the blue tpa icon, otherwise the grey unregistered icon. With show-all off, only an
	 * active session shows the registered icon and every other case cancels the status. Example:
	 * option 0, show-all on and no session gives blue.
	 */
	private void setIxroniaStatus(int interceptOption) {
		// Get all the context parameters... ability to make VoIP calls, & user notification level
		boolean voipCallsAvailable = true;
		boolean tpaEnabled = interceptOption == 0;
		boolean voipRegistrationActive = false;
		VoIPSession v = VoIPFactory.getVoIPSession();
		if (v != null) {
			// A missing session counts as unregistered.
			voipRegistrationActive = v.sessionActive();
		}
		
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		if(voipCallsAvailable && cachedShowAllNotifications) {
			// Show based on whether VoIP is available
			if(voipRegistrationActive) {
				showOngoingNotification(IXRONIA_STATUS,
										NOTIFICATION_ICON_SIP_REG,
										R.string.sip_reg_notification_ticker,
										R.string.sip_reg_notification_text,
										intent);
			} else if (tpaEnabled) {
				showOngoingNotification(IXRONIA_STATUS,
						NOTIFICATION_ICON_BLUE_STANDARD,
						R.string.tpa_enabled_notification_ticker,
						R.string.tpa_enabled_notification_text,
						intent);
				
			} else {
				showOngoingNotification(IXRONIA_STATUS,
						NOTIFICATION_ICON_GREY_STANDARD,
						R.string.sip_unreg_notification_ticker,
						R.string.sip_unreg_notification_text,
						intent);
			}
		} else 
		// Show an icon if there is a SIP registration
		if(voipCallsAvailable && voipRegistrationActive) {
			showOngoingNotification(IXRONIA_STATUS,
									NOTIFICATION_ICON_SIP_REG,
									R.string.sip_reg_notification_ticker,
									R.string.sip_reg_notification_text,
									intent);
		}
		else {
			if(tpaEnabled && cachedShowAllNotifications) {
				showOngoingNotification(IXRONIA_STATUS,
										NOTIFICATION_ICON_BLUE_STANDARD,
										R.string.tpa_enabled_notification_ticker,
										R.string.tpa_enabled_notification_text,
										intent);
			} else {
				notificationManager.cancel(IXRONIA_STATUS);
			}
        }
	}
	
	/**
	 * Single-use connection: on connect it hands this service to ImService as unread-message
	 * listener and then unbinds, so the binding lasts only long enough to set that listener.
	 */
	private static ServiceConnection connection = new ServiceConnection() {
		
		public void onServiceConnected(ComponentName className, IBinder service) {
			ImService imService;
			
			imService = ((ImService.ImServiceBinder)service).getService();
			
			imService.setUnreadMessageListener(NotificationService.getInstance());
			
			NotificationService.getInstance().unbindService(this);
		}
		
		
		public void onServiceDisconnected(ComponentName arg0) {
			
		}
	};
}
