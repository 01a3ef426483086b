/*
 * Drives the app's call handling under Robolectric: calls from the dialler through CallSetup,
 * refusal dialogs, the choice between GSM and VoIP, native outgoing calls taken over through the
 * NEW_OUTGOING_CALL broadcast, the intercept decision, and the international-number checks. Most
 * tests log in, start the app through Host, then call ukPhone to set the emulated phone's
 * countries and get the CallManager singleton. Settings are written to the "IxroniaSettings"
 * preferences and only reach the app once UiPreferences is built, paused and stopped. Each flow is
 * driven by hand: the intent a screen starts is fetched with Host.nextStartedNow or
 * Host.nextStarted and used to build the next activity.
 */
package com.ixronia.andrd.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.ixronia.andrd.CallLogHost;
import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.data.AppDbAdapter;
import com.ixronia.andrd.ui.CallSetup;
import com.ixronia.andrd.ui.DiallerTab;
import com.ixronia.andrd.ui.InterceptOptionsActivity;
import com.ixronia.andrd.ui.InterceptedCallActivity;
import com.ixronia.andrd.ui.UiPreferences;
import com.ixronia.andrd.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs C1-C4: call set-up, TPA calls through the stand-in, interception, international checks. */
@RunWith(AppRunner.class)
public class CallsTest {

	/**
	 * Application context of the Robolectric runtime, used by every test and helper for
	 * preferences, intents, resources and system services.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/** A UK phone with the dial data loaded. */
	CallManager ukPhone() throws Exception {
		// Network and SIM country are both set to GB; the international checks compare numbers
		// against these codes, and the roaming case later changes only the SIM country.
		Host.phone().setNetworkCountryIso("gb");
		Host.phone().setSimCountryIso("gb");
		// The manager is a static singleton, so this returns whatever instance the static field
		// already holds; the first test clears that field to force a fresh one.
		CallManager calls = CallManager.getInstance(app);
		// The manager loads the dial data on a thread of its own.
		Host.await(() -> false, 1000);
		// The returned manager is the same object later read by reflection or queried directly by
		// the tests.
		return calls;
	}

	/**
	 * setup() runs create, start and resume, so CallSetup has already read the intent's extras and
	 * begun its work when this returns.
	 */
	Activity callSetup(Intent intent) {
		return Robolectric.buildActivity(CallSetup.class, intent).setup().get();
	}

	@Test
	public void diallerNumberBecomesATpaCallLoggedWithItsTarget() throws Exception {
		Host.logIn("alicesmith", "alicepass");
		// The host's part: the phone can play the app's set-up sound; a new app process makes its
		// call manager again, with that sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ixronia.andrd/" + R.raw.tf_settingup),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// mCallManager is static (it is set with a null target), and clearing it makes the next
		// getInstance, after startApp, build a new manager that picks up the registered set-up
		// sound; otherwise an instance left from earlier work could be reused.
		java.lang.reflect.Field manager = CallManager.class.getDeclaredField("mCallManager");
		manager.setAccessible(true);
		manager.set(null, null);
		Host.startApp();
		ukPhone();
		// The installed call log is what the phone writes to in the placed step below, and the app
		// reads its entries back.
		CallLogHost phoneLog = CallLogHost.install();
		DiallerTab dialler = Robolectric.buildActivity(DiallerTab.class).setup().get();
		((EditText) dialler.findViewById(R.id.dialler_input_box)).setText("+15557654321");
		dialler.findViewById(R.id.dialler_call).performClick();
		// The dialler's click starts CallSetup straight away; that intent is used to build the
		// screen, which then dials asynchronously, hence the 15-second wait for its next started
		// activity.
		Activity setup = callSetup(Host.nextStartedNow(dialler));
		Intent dial = Host.nextStarted(setup, 15000);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The number actually dialled is the scheme-specific part of the tel: URI; for a TPA call
		// it must start with the checked prefix instead of being the typed number.
		String wormhole = dial.getData().getSchemeSpecificPart();
		assertTrue(wormhole, wormhole.startsWith("+4487000"));
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		// mMediaPlayer is private, so reflection reads it to check that the set-up sound is in the
		// STARTED state while the call is being set up.
		java.lang.reflect.Field player = CallManager.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) player.get(CallManager.getInstance(app))).getState());

		// The phone places and logs the call to the wormhole number, then goes idle.
		phoneLog.placed(wormhole, 42);
		// Once the phone goes idle after the placed call, the app writes its own call-log row,
		// which the loop below waits for.
		Host.phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The cursor is requeried on every poll so rows written after it was opened become
		// visible.
		Cursor log = AppDbAdapter.getInstance(app).fetchAllCallLog();
		// The row must show the number the user typed, not the dialled prefix number, while its
		// duration of 42 comes from the phone's log entry for the dialled number, so the app has
		// mapped one call to the other.
		assertTrue(Host.await(() -> log.requery() && log.moveToFirst()
				&& "+15557654321".equals(log.getString(log.getColumnIndex("_number"))), 10000));
		assertEquals(42, log.getInt(log.getColumnIndex("_duration")));
	}

	@Test
	public void wormholeRefusalsAreShown() throws Exception {
		// Each case is a username, a flag and the string-resource name expected in the dialog; an
		// empty second field means the SIP password is overwritten with a wrong one before the app
		// restarts.
		String[][] cases = { { "bobjones", "bobpass", "no_validated_gsm_number_msg" }, { "alicesmith", "", "call_setup_failed_msg" } };
		for (String[] c : cases) {
			// The password is picked from the username, not from c[1], which only marks the
			// wrong-SIP-password case.
			Host.logIn(c[0], c[0].equals("bobjones") ? "bobpass" : "alicepass");
			if (c[1].isEmpty()) {
				// commit writes synchronously, so startApp reads the wrong password.
				app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().putString("SipPassword", "wrong").commit();
				Host.startApp();
			}
			ukPhone();
			// A VoIP-free call type of 0 to an international number is refused in both cases, and
			// the refusal appears as a dialog.
			Activity setup = callSetup(new Intent(app, CallSetup.class).putExtra("phoneNumber", "+15551234567").putExtra("call-type", 0));
			assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
			String shown = Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			// getIdentifier turns the resource name held in the case table into its id at run
			// time.
			int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
			assertTrue(shown, shown.contains(app.getString(id)));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work posted by the button so the activity reaches
			// its finishing state before the check.
			ShadowLooper.idleMainLooper();
			assertTrue(setup.isFinishing());
			// Resetting dialog tracking keeps the next case from seeing this case's dialog as the
			// latest one.
			ShadowDialog.reset();
		}
	}

	@Test
	public void gsmAndVoipRoutes() throws Exception {
		Host.logIn("alicesmith", "alicepass");
		Host.startApp();
		ukPhone();
		// With no call-type, a domestic number goes out as a plain GSM call carrying a tel: URI.
		Activity domestic = callSetup(new Intent(app, CallSetup.class).putExtra("phoneNumber", "02071234567"));
		Intent gsm = Host.nextStartedNow(domestic);
		assertEquals("tel:02071234567", gsm.getDataString());
		// call-type 1 makes a VoIP call, whose target travels in the remote-number extra instead
		// of a URI.
		Activity voip = callSetup(new Intent(app, CallSetup.class).putExtra("phoneNumber", "bob").putExtra("call-type", 1));
		Intent call = Host.nextStartedNow(voip);
		assertEquals("bob", call.getStringExtra("remote-number"));
		// A username, as Trufriends hands it over, is called over VoIP without a call-type.
		Intent username = Host.nextStartedNow(callSetup(new Intent(app, CallSetup.class).putExtra("phoneNumber", "quentinmoss")));
		assertEquals("quentinmoss", username.getStringExtra("remote-number"));
	}

	/** The phone's NEW_OUTGOING_CALL broadcast; returns the result data the receivers leave. */
	String dialNatively(String number, String uri) {
		// A one-element array lets the anonymous receiver hand its result back to the enclosing
		// method.
		String[] result = { "untouched" };
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
				.putExtra("android.phone.extra.ORIGINAL_URI", uri);
		// The broadcast is ordered: the app's receivers run first and may change the result data,
		// which starts as the number itself, and the final receiver here records what they left;
		// the number unchanged means the call goes ahead natively, null means the app took it
		// over.
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Idling the main looper delivers the broadcast to every receiver before the result is
		// returned.
		ShadowLooper.idleMainLooper();
		return result[0];
	}

	@Test
	public void outgoingNativeCallsAreTakenOverAsTheSettingsSay() throws Exception {
		// Settings are cleared so only Provisioned and InterceptPrompt "0" apply; with "0" the
		// intercept prompt leads to an options screen, while "1" later goes straight to CallSetup.
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().clear().putBoolean("Provisioned", true)
				.putString("InterceptPrompt", "0").commit();
		Host.startApp();
		ukPhone();
		// A voicemail URI and a domestic number are left unchanged, while the international number
		// is cancelled and taken over.
		assertEquals("+441234000200", dialNatively("+441234000200", "voicemail:x"));
		assertEquals("02071234567", dialNatively("02071234567", "tel:02071234567"));
		assertNull(dialNatively("+15551234567", "tel:+15551234567"));
		// The takeover starts InterceptedCallActivity from the application context, so it is read
		// from the application's shadow and not from an activity.
		Intent intercepted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InterceptedCallActivity.class.getName(), intercepted.getComponent().getClassName());
		Activity prompt = Robolectric.buildActivity(InterceptedCallActivity.class, intercepted).setup().get();
		Activity options = Robolectric.buildActivity(InterceptOptionsActivity.class, Host.nextStartedNow(prompt)).setup().get();
		// With these settings the options screen hides the Wi-Fi choice and offers TPA.
		assertEquals(View.GONE, options.findViewById(R.id.button_wifi).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.button_tpa).getVisibility());
		options.findViewById(R.id.button_gsm).performClick();
		assertEquals("tel:+15551234567", Host.nextStartedNow(options).getDataString());
		// Choosing GSM turns off the service's intercept flag, which is why the identical dial
		// just after passes through unchanged.
		assertFalse(com.ixronia.andrd.service.AppService.getInstance().getInterceptCall());
		// That call goes through once; the next one is taken over again, now straight to CallSetup.
		assertEquals("+15551234567", dialNatively("+15551234567", "tel:+15551234567"));
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().putString("InterceptPrompt", "1").commit();
		// Leaving the settings screen reloads the settings.
		Robolectric.buildActivity(UiPreferences.class).setup().pause().stop();
		assertNull(dialNatively("+15551234567", "tel:+15551234567"));
		Activity always = Robolectric.buildActivity(InterceptedCallActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(CallSetup.class.getName(), Host.nextStartedNow(always).getComponent().getClassName());
	}

	@Test
	public void interceptDecisionFollowsItsRules() throws Exception {
		Host.startApp();
		CallManager calls = ukPhone();
		// Each case holds voip-options, InterceptOptions, the number and the expected decision:
		// 112 is never taken over, the "1"/"1" pair leaves an international call alone, "0"/"0"
		// takes over a domestic call, and "1"/"0" takes over the international number but not the
		// domestic one.
		SharedPrefsCase[] cases = {
				new SharedPrefsCase("1", "0", "112", false),
				new SharedPrefsCase("1", "1", "+15551234567", false),
				new SharedPrefsCase("0", "0", "02071234567", true),
				new SharedPrefsCase("1", "0", "02071234567", false),
				new SharedPrefsCase("1", "0", "+15551234567", true) };
		for (SharedPrefsCase c : cases) {
			app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().clear()
					.putString("voip-options", c.voip).putString("InterceptOptions", c.intercept).commit();
			// The settings screen is cycled each round so the manager sees this case's preferences
			// before deciding.
			Robolectric.buildActivity(UiPreferences.class).setup().pause().stop();
			// The number is the assertion message, so a failure names the case.
			assertEquals(c.number, c.expected, calls.shouldInterceptCall(c.number, "tel:" + c.number));
		}
	}

	/**
	 * One row of the intercept table; the constructor sets every field once and the loop only
	 * reads them.
	 */
	static class SharedPrefsCase {
		String voip, intercept, number;
		boolean expected;

		SharedPrefsCase(String voip, String intercept, String number, boolean expected) {
			this.voip = voip;
			this.intercept = intercept;
			this.number = number;
			this.expected = expected;
		}
	}

	@Test
	public void internationalChecksForUkAndUsNetworks() throws Exception {
		// No login or app start is needed: the checks use only the manager and the phone's country
		// codes.
		CallManager calls = ukPhone();
		// On a GB network a number with another country code, whether written with + or 00, is
		// international, while +44, 0044 and a leading single 0 are domestic.
		String[] ukInternational = { "+15551234567", "0015551234567" };
		String[] ukDomestic = { "+442071234567", "02071234567", "00442071234567" };
		for (String n : ukInternational) assertTrue(n, calls.isCallInternational(n, CallManager.CallType.VOIP));
		for (String n : ukDomestic) assertFalse(n, calls.isCallInternational(n, CallManager.CallType.VOIP));
		Host.phone().setNetworkCountryIso("us");
		Host.phone().setSimCountryIso("us");
		// On a US network the checks go beyond the country code: +1 212 counts as home but +1 604
		// is international, and 011 is the US international dialling prefix.
		assertFalse(calls.isCallInternational("2125551234", CallManager.CallType.VOIP));
		assertFalse(calls.isCallInternational("+12125551234", CallManager.CallType.VOIP));
		assertTrue(calls.isCallInternational("+16045551234", CallManager.CallType.VOIP));
		assertTrue(calls.isCallInternational("011442071234567", CallManager.CallType.VOIP));
		// Too short for an area code of the network's own: not one of its codes.
		assertTrue(calls.isCallInternational("+12", CallManager.CallType.VOIP));
		// Roaming in the US with a UK SIM: a UK number is home for TPA, not for VoIP.
		Host.phone().setSimCountryIso("gb");
		// With the network in the US and the SIM in GB, VoIP judges by the network country and TPA
		// by the SIM country, so the same number gets opposite answers.
		assertTrue(calls.isCallInternational("+442071234567", CallManager.CallType.VOIP));
		assertFalse(calls.isCallInternational("+442071234567", CallManager.CallType.TPA));
	}
}
