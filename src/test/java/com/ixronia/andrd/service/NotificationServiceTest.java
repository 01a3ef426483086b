/*
 * Checks each of the four notifications NotificationService posts, read through Robolectric's
 * shadow NotificationManager by the ids 0 to 3. Each test stores the notification setting, starts
 * the app through start() and takes the service instance it returns. It then drives the service's
 * callbacks and checks the text, flags and target of the posted notification. Each notification is
 * then shown to be cancelled by the event that ends it.
 */
package com.ixronia.andrd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.im.ui.RosterActivity;
import com.ixronia.andrd.ui.CallLogTab;
import com.ixronia.andrd.ui.UiMain;
import com.ixronia.andrd.voip.ui.VoIPInCall;
import com.ixronia.andrd.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job M12: the four notifications of NotificationService and what a tap on each opens. */
@RunWith(AppRunner.class)
public class NotificationServiceTest {

	/**
	 * Shared by every test; the shadow records what the app posts and cancels, so getNotification
	 * returns null once an id is cancelled.
	 */
	Context app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Clearing the preferences first means only the provisioned flag and the two options stored
	 * here affect the app that Host.startApp starts.
	 */
	NotificationService start(String notificationOption) throws Exception {
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().clear().putBoolean("Provisioned", true)
				.putString("NotificationOptions", notificationOption).putString("InterceptOptions", "0").commit();
		Host.startApp();
		return NotificationService.getInstance();
	}

	static String text(Notification n) {
		// Throws a NullPointerException if the notification has no EXTRA_TEXT, which fails the
		// test instead of comparing against null.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static Intent opens(Notification n) {
		// Returns the Intent wrapped in the notification's content PendingIntent, which is what a
		// tap would deliver.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void statusIconFollowsTheStoredNotificationSetting() throws Exception {
		// With option "1" the status notification is posted under id 0; starting again with "0"
		// must remove it.
		start("1");
		Notification status = notifications.getNotification(0);
		assertEquals(R.drawable.icon_tpa_enabled, status.icon);
		assertEquals(app.getString(R.string.tpa_enabled_notification_text), text(status));
		start("0");
		assertNull(notifications.getNotification(0));
	}

	@Test
	public void missedCallsNotifyUntilTheCallLogIsOpened() throws Exception {
		NotificationService service = start("0");
		service.onCallMissed("+15551230000");
		assertEquals("Missed call from +15551230000", text(notifications.getNotification(1)));
		// A second missed call replaces the text under the same id 1 with a count, so "Missed call
		// from" only ever covers a single call.
		service.onCallMissed("+15551230001");
		Notification missed = notifications.getNotification(1);
		assertEquals("2 missed calls", text(missed));
		UiMain main = Robolectric.buildActivity(UiMain.class, opens(missed)).setup().get();
		assertEquals(app.getString(R.string.call_log), shadowOf(main.getTabHost()).getCurrentTabSpec().getTag());
		// Only creating CallLogTab cancels the notification; opening UiMain on the call log tab is
		// checked separately above.
		Robolectric.buildActivity(CallLogTab.class).setup();
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void callInProgressIsOngoingUntilTheCallEnds() throws Exception {
		NotificationService service = start("0");
		service.onCallConnected();
		Notification call = notifications.getNotification(2);
		assertTrue((call.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(VoIPInCall.class.getName(), opens(call).getComponent().getClassName());
		// The number passed to onCallEnded does not matter here; ending any call must cancel the
		// ongoing id 2 notification.
		service.onCallEnded("+15551230000");
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void unreadMessagesAreCountedAndOpenTheRoster() throws Exception {
		NotificationService service = start("0");
		service.onUnreadMessageChange(3);
		Notification unread = notifications.getNotification(3);
		assertEquals("3 new instant messages", text(unread));
		assertEquals(RosterActivity.class.getName(), opens(unread).getComponent().getClassName());
		// A count of zero cancels id 3 instead of posting a notification that says no messages.
		service.onUnreadMessageChange(0);
		assertNull(notifications.getNotification(3));
	}
}
