/*
 * Drives the app end to end under Robolectric against a running sipp instance, checking both the
 * app's screens and the SIP text that Host.sipMessages returns. Each test first brings the app up,
 * in most cases through the registered helpers, then acts on its call screens and waits on
 * conditions through Host.await. The helpers fix the order the app needs: the SIP service is
 * started, the account logged in, the notification preference written and the app started, then
 * WiFi is turned on, and only then is a live VoIP session awaited. Several tests turn WiFi off
 * before returning.
 */
package com.ixronia.andrd.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.ui.CallSetup;
import com.ixronia.andrd.voip.manager.VoIPFactory;
import com.ixronia.andrd.voip.ui.VoIPEndedCall;
import com.ixronia.andrd.voip.ui.VoIPInCall;
import com.ixronia.common.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import com.ixronia.andrd.voip.ui.VoIPIncomingCall;
import com.ixronia.andrd.AppRunner;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Jobs C5-C8, and M11 (Exit) with VoIP registered, against sipp as the SIP service. */
@RunWith(AppRunner.class)
public class VoIPTest {

	/**
	 * Robolectric's application context, shared by every test for preferences and the alarm and
	 * notification services.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/** A provisioned app, started, on WiFi, registered with the SIP stand-in. */
	void registered() throws Exception {
		// Registrations are granted for 3600 s, far longer than any test runs, so no refresh
		// REGISTER appears unless a test passes a short expiry as
		// registrationIsRefreshedAtHalfItsExpiry does.
		registered(3600);
	}

	/** The same, the SIP service granting registrations for expires seconds. */
	void registered(int expires) throws Exception {
		// Uses the default test account; wifiUpRegistersAndTheStatusShowsIt calls the
		// three-argument form with another account, which the registrar checks against that
		// account's own password.
		registered("alicesmith", "alicepass", expires);
	}

	/** The same for this account. */
	void registered(String username, String password, int expires) throws Exception {
		// The SIP service is started first, with the expiry it should grant, so it is answering
		// before the app makes its first REGISTER.
		Host.startSip(expires);
		Host.logIn(username, password);
		// commit stores the preference synchronously, so it is in place before Host.startApp.
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().putString("NotificationOptions", "1").commit();
		Host.startApp();
		Host.wifi(true);
		// The test fails unless, within 20 s, VoIPFactory holds a session whose sessionActive is
		// true; a null session is checked first so sessionActive is never called on null.
		assertTrue(Host.await(() -> VoIPFactory.getVoIPSession() != null && VoIPFactory.getVoIPSession().sessionActive(), 20000));
	}

	/**
	 * A failed read of the SIP log counts as not seen, so conditions polled through Host.await
	 * return false instead of throwing.
	 */
	static boolean sipSaw(String text) {
		try {
			return Host.sipMessages().contains(text);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/**
	 * sipp echoes the app's RTP only once it gets it, and the app's RTP socket connects to the
	 * first address it receives from: so the socket's peer shows RTP went both ways.
	 */
	static boolean rtpBothWays(String sippMedia) throws InterruptedException {
		return Host.await(() -> {
			try {
				// An IOException from Host.udpPeer counts as not yet, so the wait goes on until
				// the 10 s limit.
				return sippMedia.equals(Host.udpPeer(16000));
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000);
	}

	@Test
	public void outgoingCallConnectsHoldsSendsDtmfAndHangsUp() throws Exception {
		registered();
		// The network country is set on the phone Host.phone returns before CallSetup handles the
		// international number.
		Host.phone().setNetworkCountryIso("gb");
		Activity setup = Robolectric.buildActivity(CallSetup.class,
				new Intent(app, CallSetup.class).putExtra("phoneNumber", "+15551234567")).setup().get();
		// CallSetup must start VoIPInCall at once; nextStartedNow yields that intent, and the
		// screen is then built from it.
		Intent voip = Host.nextStartedNow(setup);
		assertEquals(VoIPInCall.class.getName(), voip.getComponent().getClassName());
		VoIPInCall screen = Robolectric.buildActivity(VoIPInCall.class, voip).setup().get();
		TextView title = screen.findViewById(R.id.call_title);
		// The call counts as up only when the title shows the in-progress string within 15 s; the
		// SIP checks below run after that.
		assertTrue(Host.await(() -> title.getText().toString().equals(app.getString(R.string.voip_call_in_progress)), 15000));
		assertTrue(sipSaw("INVITE sip:+15551234567@voipservice.example"));
		// The service challenged the call; the app answered with the RFC 2617 digest of Alice's SIP password.
		java.util.regex.Matcher answer = java.util.regex.Pattern.compile("Proxy-Authorization: Digest realm=\"(.+?)\",nonce=\"(.+?)\""
				+ ",algorithm=MD5,username=\"alicesmith\",uri=\"(.+?)\",response=\"(.+?)\"").matcher(Host.sipMessages());
		// find() must match the app's Proxy-Authorization, and the same realm and nonce must
		// appear in a Proxy-Authenticate from the service, which ties the answer to that
		// challenge.
		assertTrue(answer.find() && sipSaw("Proxy-Authenticate: Digest realm=\"" + answer.group(1) + "\", nonce=\"" + answer.group(2)));
		// The response without qop is MD5(HA1:nonce:HA2), where HA1 = MD5(username:realm:password)
		// and HA2 = MD5(method:uri); the password used is the SIP one, not the log-in password
		// given to registered.
		assertEquals(Utils.MD5(Utils.MD5("alicesmith:" + answer.group(1) + ":alicesip") + ":" + answer.group(2) + ":"
				+ Utils.MD5("INVITE:" + answer.group(3))), answer.group(4));
		// The media address differs between scenarios: the incoming test expects another one.
		assertTrue("RTP both ways", rtpBothWays("127.0.0.2:6000"));

		// Mute is checked only as the button's selected state after the click.
		screen.findViewById(R.id.mute_btn).performClick();
		assertTrue(screen.findViewById(R.id.mute_btn).isSelected());
		screen.findViewById(R.id.hold_btn).performClick();
		// Hold must produce SDP with a=sendonly within 10 s; the second click takes the call off
		// hold, checked only as the button no longer being selected.
		assertTrue(Host.await(() -> sipSaw("a=sendonly"), 10000));
		screen.findViewById(R.id.hold_btn).performClick();
		assertTrue(!screen.findViewById(R.id.hold_btn).isSelected());
		// (?s) lets .* cross lines; the pattern matches any To header holding two tag parameters,
		// which the hold re-INVITEs must not produce.
		assertTrue("one To tag", !Host.sipMessages().matches("(?s).*\nTo:[^\n]*;tag=[^\n]*;tag=.*"));

		screen.findViewById(R.id.dialer_btn).performClick();
		// Opening the dialer and tapping 5 must show that digit in voip_call_number; the DTMF
		// packets themselves are checked in RtpAudioTest.
		Host.tapKey(screen, "5");
		assertEquals("5", ((TextView) screen.findViewById(R.id.voip_call_number)).getText().toString());

		screen.findViewById(R.id.end_call_btn).performClick();
		assertTrue(Host.await(() -> sipSaw("BYE sip:"), 10000));
		// After the BYE the screen must start VoIPEndedCall within 10 s.
		Intent ended = Host.nextStarted(screen, 10000);
		assertEquals(VoIPEndedCall.class.getName(), ended.getComponent().getClassName());
		// Turning WiFi off makes the app unregister, as wifiUpRegistersAndTheStatusShowsIt checks,
		// so the next test starts from no session.
		Host.wifi(false);
	}

	/** The caller's INVITE brings the incoming-call screen, through the app's alarm. */
	VoIPIncomingCall incomingCall() throws Exception {
		Host.callApp();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Robolectric's alarm service never fires an alarm by itself, so the test waits up to 15 s
		// for one to be scheduled and fires the next one itself.
		assertTrue(Host.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 15000));
		// The host's part: the alarm fires.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// A bare Activity is built only to hand to Host.nextStarted, which must yield the intent
		// started after the alarm within 5 s.
		Intent ring = Host.nextStarted(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(), 5000);
		assertEquals(VoIPIncomingCall.class.getName(), ring.getComponent().getClassName());
		VoIPIncomingCall screen = Robolectric.buildActivity(VoIPIncomingCall.class, ring).setup().get();
		// The caller's display name is shown in voip_call_number.
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.voip_call_number)).getText().toString());
		return screen;
	}

	static String callerSaw() throws java.io.IOException {
		// Reads the caller's whole log afresh on each call, so a polled check sees lines written
		// since the last one.
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stubs/caller-messages.log")));
	}

	@Test
	public void incomingCallsAnsweredRejectedAndMissed() throws Exception {
		registered();
		VoIPIncomingCall answered = incomingCall();
		answered.findViewById(R.id.answer_call).performClick();
		Intent inCall = Host.nextStartedNow(answered);
		assertEquals(VoIPInCall.class.getName(), inCall.getComponent().getClassName());
		VoIPInCall screen = Robolectric.buildActivity(VoIPInCall.class, inCall).setup().get();
		// The answered incoming call's media must come from another address than the outgoing
		// test's.
		assertTrue("RTP both ways", rtpBothWays("127.0.0.3:6002"));
		// The caller hangs up.
		assertEquals(VoIPEndedCall.class.getName(), Host.nextStarted(screen, 10000).getComponent().getClassName());

		// A second incoming call, rejected: within 10 s the caller's log must show a 486 response.
		VoIPIncomingCall rejected = incomingCall();
		rejected.findViewById(R.id.reject_call).performClick();
		assertTrue(Host.await(() -> {
			try {
				return callerSaw().contains("SIP/2.0 486");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));

		// The third call is left ringing; the outcome is read from notification id 1 and from the
		// first call-log row.
		incomingCall();
		// Nobody answers: the caller cancels, the call log gets a missed call and the notification shows it.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.await(() -> shadowOf(nm).getNotification(1) != null, 15000));
		android.database.Cursor log = com.ixronia.andrd.data.AppDbAdapter.getInstance(app).fetchAllCallLog();
		// moveToFirst gives the newest entry, which the later check of the outgoing call also
		// relies on.
		assertTrue(log.moveToFirst());
		assertEquals(android.provider.CallLog.Calls.MISSED_TYPE, log.getInt(log.getColumnIndex("_type")));

		// A call made after them is logged as outgoing.
		Host.phone().setNetworkCountryIso("gb");
		Activity setup = Robolectric.buildActivity(CallSetup.class,
				new Intent(app, CallSetup.class).putExtra("phoneNumber", "+15551234567")).setup().get();
		VoIPInCall call = Robolectric.buildActivity(VoIPInCall.class, Host.nextStartedNow(setup)).setup().get();
		TextView title = call.findViewById(R.id.call_title);
		assertTrue(Host.await(() -> title.getText().toString().equals(app.getString(R.string.voip_call_in_progress)), 15000));
		call.findViewById(R.id.end_call_btn).performClick();
		// Polls until the first call-log row carries this number, then reads the log again to
		// check its type.
		assertTrue(Host.await(() -> {
			android.database.Cursor latest = com.ixronia.andrd.data.AppDbAdapter.getInstance(app).fetchAllCallLog();
			return latest.moveToFirst() && latest.getString(latest.getColumnIndex("_number")).equals("+15551234567");
		}, 15000));
		log = com.ixronia.andrd.data.AppDbAdapter.getInstance(app).fetchAllCallLog();
		assertTrue(log.moveToFirst());
		assertEquals(android.provider.CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex("_type")));
		Host.wifi(false);
	}

	@Test
	public void wrongSipPasswordStopsVoipAndTheStatusFallsBackToTpa() throws Exception {
		// startSip without an expiry, and SipPassword overwritten before the app starts, so the
		// app presents the wrong SIP password and gets the 403.
		Host.startSip();
		Host.logIn("alicesmith", "alicepass");
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().putString("NotificationOptions", "1")
				.putString("SipPassword", "wrong").commit();
		Host.startApp();
		Host.wifi(true);
		// Refused, the engine tries once more 30 s later, then gives the account up.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 45 s leaves room for the retry 30 s after the first refusal; the test needs both the
		// session gone and notification 0 showing the TPA icon.
		assertTrue(Host.await(() -> VoIPFactory.getVoIPSession() == null && shadowOf(nm).getNotification(0) != null
				&& shadowOf(nm).getNotification(0).icon == R.drawable.icon_tpa_enabled, 45000));
		assertTrue(sipSaw("SIP/2.0 403 Forbidden"));
		// WiFi is left on here; the test ends by destroying Host.voipService instead.
		Host.voipService.destroy();
	}

	@Test
	public void refusedCallOffersTpaOrGsm() throws Exception {
		registered();
		Activity setup = Robolectric.buildActivity(CallSetup.class,
				new Intent(app, CallSetup.class).putExtra("phoneNumber", "busy@gmail.com")).setup().get();
		// An IM address, as the picker hands it over, goes over VoIP whatever the settings say.
		VoIPInCall screen = Robolectric.buildActivity(VoIPInCall.class, Host.nextStartedNow(setup)).setup().get();
		// The refusal shows as a dialog: the test waits up to 10 s for ShadowDialog's latest
		// dialog to be showing.
		assertTrue(Host.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
		android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(sipSaw("INVITE sip:busy@gmail.com"));
		// sipp refuses this target with 486 Busy Here, and the dialog must carry the failure text.
		assertTrue(sipSaw("SIP/2.0 486 Busy Here"));
		assertEquals(app.getString(R.string.voip_call_fail_text), ((TextView) failed.findViewById(R.id.voip_call_fail_msg)).getText().toString());
		failed.findViewById(R.id.call_via_tpa).performClick();
		Intent tpa = Host.nextStartedNow(screen);
		assertEquals(CallSetup.class.getName(), tpa.getComponent().getClassName());
		// Choosing TPA must start CallSetup with call-type 0; the default of -1 makes a missing
		// extra fail the check.
		assertEquals(0, tpa.getIntExtra("call-type", -1));
		Host.wifi(false);
	}

	@Test
	public void registrationIsRefreshedAtHalfItsExpiry() throws Exception {
		try {
			registered(4);
			long registered = System.currentTimeMillis();
			// Granted 4 s, the app registers again (its third REGISTER) after 2 s.
			assertTrue(Host.await(() -> sipSaw("CSeq: 3 REGISTER"), 6000));
			long refreshed = System.currentTimeMillis() - registered;
			// 1500 ms allows for time spent before the start time was taken, while a REGISTER sent
			// at once would fail this check.
			assertTrue("refreshed after " + refreshed + " ms", refreshed >= 1500);
			Host.wifi(false);
		} finally {
			// finally restarts the SIP service through the no-argument startSip, even when an
			// assertion above failed.
			Host.startSip();
		}
	}

	@Test
	public void wifiUpRegistersAndTheStatusShowsIt() throws Exception {
		// The registrar checks each account against its own password (Alice's in the other tests).
		registered("bobjones", "bobpass", 3600);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registration must show within 5 s as notification 0 with the registered icon.
		assertTrue(Host.await(() -> shadowOf(nm).getNotification(0) != null && shadowOf(nm).getNotification(0).icon == R.drawable.icon_sip_registered, 5000));
		// The digest username shows the app authenticated as the account passed to registered.
		assertTrue(Host.sipMessages().contains("username=\"bobjones\""));

		// WiFi lost: the app unregisters.
		Host.wifi(false);
		assertTrue(Host.await(() -> {
			try {
				// A REGISTER with expires=0 is the unregistration; after it VoIPFactory must hold
				// no session.
				return Host.sipMessages().contains("expires=0");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
		assertEquals(null, VoIPFactory.getVoIPSession());
	}

	@Test
	public void exitWhileRegisteredOnlyUnregisters() throws Exception {
		registered();
		// The log length now marks where Exit begins, so the last check reads only messages sent
		// after it.
		int before = Host.sipMessages().length();
		Robolectric.buildActivity(com.ixronia.andrd.ui.ExitActivity.class).setup();
		// ExitActivity is only built and set up; Host.runServices is called before waiting up to
		// 10 s for the un-REGISTER.
		Host.runServices();
		assertTrue(Host.await(() -> sipSaw("expires=0"), 10000));
		// A condition that is never true makes Host.await run its full 3 s, giving any late
		// REGISTER time to reach the log.
		Host.await(() -> false, 3000);
		// No new registration (expires=3600) after the tap on Exit, only the un-REGISTER.
		assertFalse(Host.sipMessages().substring(before).contains("expires=3600"));
	}
}
