/*
 * Tests the main screens of a provisioned app. setUp stores a SIP principal and password and
 * starts the app before each test. Most tests build an activity with Robolectric, press a view or
 * menu item and read the Intent it starts through started() or Host.nextStartedNow. Some instead
 * check what the screen stored in the preferences, in the package manager or in the notification
 * shade.
 */
package com.ixronia.andrd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.call.CallLogManager;
import com.ixronia.andrd.im.service.ImService;
import com.ixronia.andrd.reporting.SendLogsActivity;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.service.AutoStartReceiver;
import com.ixronia.andrd.service.NotificationService;
import com.ixronia.andrd.service.PhoneBroadcastReceiver;
import com.ixronia.andrd.twitter.ui.TwitterActivity;
import com.ixronia.common.CallLogEntry;
import com.ixronia.common.Utils;
import com.ixronia.andrd.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs M1-M3 and M6-M11, M13: the main screens of a provisioned app. */
@RunWith(AppRunner.class)
public class MainScreensTest {

	Context app = RuntimeEnvironment.getApplication();

	SharedPreferences prefs() {
		return app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE);
	}

	@Before
	public void setUp() throws Exception {
		// The SIP principal and password stored here are the ones myAccountOpensTheAccountPage
		// expects to find in the account URL.
		prefs().edit().clear().putBoolean("Provisioned", true).putString("SipPrincipal", "alicesmith")
				.putString("SipPassword", "pw").commit();
		Host.startApp();
	}

	static String started(Activity a) {
		return Host.nextStartedNow(a).getComponent().getClassName();
	}

	@Test
	public void tabsOpenTheTabTheirConstantNames() {
		UiMain main = Robolectric.buildActivity(UiMain.class,
				new Intent(app, UiMain.class).putExtra("active-tab", UiMain.MORE_TAB)).setup().get();
		assertEquals("More", shadowOf(main.getTabHost()).getCurrentTabSpec().getTag());
	}

	@Test
	public void appClashHintListsTheOtherAppsAndRemembersDontShow() {
		UiMain main = Robolectric.buildActivity(UiMain.class,
				new Intent(app, UiMain.class).putExtra("names", new String[] { "Skype", "Viber" })).setup().get();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Host.text(hint.getWindow().getDecorView()).contains("Skype & Viber."));
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's work may be posted to the main looper, so it is run before the stored flag
		// is read.
		ShadowLooper.idleMainLooper();
		assertFalse(prefs().getBoolean("ShowAppClashHint", true));
		assertTrue(main.getTabHost() != null);
	}

	@Test
	public void diallerKeypadBuildsTheNumberAndHandsItToCallSetup() {
		DiallerTab dialler = Robolectric.buildActivity(DiallerTab.class).setup().get();
		EditText number = dialler.findViewById(R.id.dialler_input_box);
		// A long press on zero types "+"; the five clicks then add "44*#9", giving "+44*#9".
		dialler.findViewById(R.id.dialler_zero).performLongClick();
		for (int id : new int[] { R.id.dialler_four, R.id.dialler_four, R.id.dialler_star, R.id.dialler_hash, R.id.dialler_nine }) {
			dialler.findViewById(id).performClick();
		}
		assertEquals("+44*#9", number.getText().toString());
		dialler.findViewById(R.id.dialler_delete_button).performClick();
		// Two deletes remove the last two characters, "9" then "#", leaving "+44*"; a long press
		// on delete then clears the box.
		dialler.findViewById(R.id.dialler_delete_button).performClick();
		assertEquals("+44*", number.getText().toString());
		dialler.findViewById(R.id.dialler_delete_button).performLongClick();
		assertEquals("", number.getText().toString());

		for (String key : new String[] { "2", "0", "7" }) {
			// Host.tapKey enters the digits as keys, so the box holds "207" and that number is
			// passed to CallSetup as phoneNumber.
			Host.tapKey(dialler, key);
		}
		dialler.findViewById(R.id.dialler_call).performClick();
		Intent call = Host.nextStartedNow(dialler);
		assertEquals(CallSetup.class.getName(), call.getComponent().getClassName());
		assertEquals("207", call.getStringExtra("phoneNumber"));
		dialler.findViewById(R.id.dialler_show_contacts).performClick();
		assertEquals(ContactsPicker.class.getName(), started(dialler));
	}

	@Test
	public void callLogListsCallsNewestFirstCallsBackAndClears() {
		long now = System.currentTimeMillis();
		// Each row holds a number, a call type and a time in ms: one call a minute old and one to
		// the voicemail number now.
		String[][] calls = { { "+15551230000", "3", "" + (now - 60000) }, { app.getString(R.string.voicemail_number), "1", "" + now } };
		for (String[] c : calls) {
			CallLogEntry entry = new CallLogEntry();
			entry.mName = entry.mPhoneNumber = c[0];
			entry.mType = Integer.parseInt(c[1]);
			entry.mDate = Long.parseLong(c[2]);
			CallLogManager.getInstance().addEntryToAppCallLog(entry);
		}

		CallLogTab tab = Robolectric.buildActivity(CallLogTab.class).setup().get();
		ListView list = tab.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The list puts the newer entry first, so row 0 is the voicemail call, shown with the
		// voicemail label and a seconds-ago time.
		android.view.View newest = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.voicemail), ((TextView) newest.findViewById(R.id.call_log_name)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.call_log_time)).getText().toString().endsWith(app.getString(R.string.seconds_ago)));
		android.view.View missed = list.getAdapter().getView(1, null, list);
		assertEquals("+15551230000", ((TextView) missed.findViewById(R.id.call_log_number)).getText().toString());
		assertTrue(((ImageView) missed.findViewById(R.id.call_log_type_icon)).getDrawable() instanceof BitmapDrawable);

		// Clicking the older entry calls it back, passing its number as phoneNumber.
		shadowOf(list).performItemClick(1);
		Intent call = Host.nextStartedNow(tab);
		assertEquals(CallSetup.class.getName(), call.getComponent().getClassName());
		assertEquals("+15551230000", call.getStringExtra("phoneNumber"));

		shadowOf(tab).clickMenuItem(R.id.clear_call_log_menu_option);
		// The clear menu item empties the same adapter the list was already showing.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void moreEntriesOpenTheirScreensAndExitCloses() {
		MoreTab more = Robolectric.buildActivity(MoreTab.class).setup().get();
		ListView list = more.getListView();
		// Lists the seven entries in screen order; each click must start the class at the same
		// index.
		Class<?>[] expected = { HowToActivity.class, com.ixronia.andrd.im.ui.RosterActivity.class, TwitterActivity.class,
				MyAccountActivity.class, UiPreferences.class, AboutActivity.class, ExitActivity.class };
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(expected[i].getName(), started(more));
		}
		// After the loop the tab itself is finishing; the last entry clicked was the one that
		// starts ExitActivity.
		assertTrue(more.isFinishing());
	}

	@Test
	public void myAccountOpensTheAccountPage() {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.goto_account_btn).performClick();
		// The URL carries the principal with the carrier domain and the MD5 of the password "pw"
		// stored in setUp; the screen then finishes.
		assertEquals("https://www.voicecarrier.example/topup?username=alicesmith@voicecarrier.example&password=" + Utils.MD5("pw"),
				Host.nextStartedNow(account).getDataString());
		assertTrue(account.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndSendsTheLogsByEmail() throws Exception {
		// Logs in first so that the app's log holds the login response line checked at the end.
		Host.logIn("alicesmith", "alicepass");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 3.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.send_logs_btn).performClick();
		Intent send = Host.nextStartedNow(about);
		Activity logs = Robolectric.buildActivity(SendLogsActivity.class, send).setup().get();
		logs.findViewById(R.id.send_logs).performClick();
		Intent chooser = Host.nextStartedNow(logs);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send-logs button wraps the email Intent in a chooser, so the ACTION_SEND Intent is
		// read from EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		// The app's own log of this run, as the host's logcat holds it.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Login response status = 200"));
	}

	@Test
	public void howToStepsThroughTheTutorial() {
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
		ImageView image = howTo.findViewById(R.id.howToImage);
		// The tutorial's order, not the drawable numbering: each tap on the image moves to the
		// next page, and a tap on the last page finishes the activity.
		int[] pages = { R.drawable.how_to_4, R.drawable.how_to_5, R.drawable.how_to_2, R.drawable.how_to_3 };
		for (int page : pages) {
			assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
			image.performClick();
		}
		assertTrue(howTo.isFinishing());
	}

	@Test
	public void settingsAreStoredAndActedOn() {
		ActivityController<UiPreferences> screen = Robolectric.buildActivity(UiPreferences.class).setup();
		PreferenceActivity settings = screen.get();
		ListPreference prompt = (ListPreference) settings.findPreference("InterceptPrompt");
		// ListPreference.setValue does not call the change listener, so the listener is called by
		// hand and the value then set separately.
		prompt.getOnPreferenceChangeListener().onPreferenceChange(prompt, "2");
		prompt.setValue("2");
		assertEquals("2", prefs().getString("InterceptPrompt", null));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, PhoneBroadcastReceiver.class)));
		// Only the listener is called here; it must enable PhoneBroadcastReceiver again, after
		// value "2" disabled it.
		prompt.getOnPreferenceChangeListener().onPreferenceChange(prompt, "1");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, PhoneBroadcastReceiver.class)));

		ListPreference gsm = (ListPreference) settings.findPreference("InterceptOptions");
		gsm.setValueIndex(1);
		((UiPreferences) settings).resetToDefaultSettings();
		assertEquals("0", prefs().getString("InterceptPrompt", null));
		assertEquals(0, gsm.findIndexOfValue(gsm.getValue()));
		assertTrue(settings.findPreference("TestBaseUrl") == null);

		// The TestMode flag is only checked when a settings screen is created, so a new screen is
		// built after it is set.
		prefs().edit().putBoolean("TestMode", true).commit();
		// Leaving the settings screen reloads the settings.
		screen.pause().stop();
		PreferenceActivity test = Robolectric.buildActivity(UiPreferences.class).setup().get();
		assertTrue(test.findPreference("TestBaseUrl") != null);
	}

	@Test
	public void exitStopsTheServicesAndTheirNotifications() throws Exception {
		// One missed-call notification gives the shade a single entry, so that stopping the
		// services is shown to remove it.
		NotificationService.getInstance().onCallMissed("+15551230000");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		assertTrue(exit.isFinishing());
		// Host.runServices lets the stop requests made by ExitActivity take effect before the
		// services and the notification shade are checked.
		Host.runServices();
		assertFalse(AppService.isStarted());
		assertFalse(ImService.isStarted());
		// The NotificationService instance must be gone as well as its notification.
		assertNull(NotificationService.getInstance());
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootStartsAppServiceWhenProvisioned() {
		new AutoStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// getNextStartedService takes the Intent off Robolectric's queue, so the null check below
		// sees only what the second broadcast started.
		assertEquals(AppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		prefs().edit().putBoolean("Provisioned", false).commit();
		new AutoStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
