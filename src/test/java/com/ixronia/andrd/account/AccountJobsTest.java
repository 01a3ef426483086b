package com.ixronia.andrd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.ui.DiallerTab;
import com.ixronia.common.Utils;
import com.ixronia.andrd.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs S8 (credit on the dialler) and S9 (features), answered by the stand-in. */
@RunWith(AppRunner.class)
public class AccountJobsTest {

	/**
	 * These are the settings Host.logIn clears and fills, so a value written here after log-in is
	 * what a relaunched app reads.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE);
	}

	@Test
	public void creditShownInItsLevelColourAndOffersTopUp() throws Exception {
		Host.logIn("alicesmith", "alicepass");
		DiallerTab dialler = Robolectric.buildActivity(DiallerTab.class).setup().get();
		TextView credit = dialler.findViewById(R.id.dialler_credit);
		assertTrue(Host.await(() -> credit.getText().toString().equals("\u00A32.13"), 15000));
		// The colour is compared exactly, so any change to the level colours breaks this.
		assertEquals(Color.rgb(255, 191, 0), credit.getCurrentTextColor());

		credit.performClick();
		AlertDialog topUp = (AlertDialog) ShadowDialog.getLatestDialog();
		topUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The expected top-up address is built from the SIP password the log-in stored, hashed the
		// same way the app hashes it.
		String sipPassword = prefs().getString("SipPassword", null);
		assertEquals("https://www.voicecarrier.example/mobile/payment/topupMenu?username=alicesmith@voicecarrier.example&password="
				+ Utils.MD5(sipPassword), Host.nextStarted(dialler, 2000).getDataString());
	}

	@Test
	public void creditNotAvailableWhenTheLookupFails() throws Exception {
		Host.logIn("bobjones", "bobpass");
		// A wrong stored SIP password makes the credit lookup fail; startApp relaunches the app so
		// that it reads the wrong password.
		prefs().edit().putString("SipPassword", "wrong").commit();
		Host.startApp();
		DiallerTab dialler = Robolectric.buildActivity(DiallerTab.class).setup().get();
		TextView credit = dialler.findViewById(R.id.dialler_credit);
		assertTrue(Host.await(() -> credit.getText().toString().equals("Not Available"), 20000));
	}

	@Test
	public void featuresSwitchSkypeOnAndOff() throws Exception {
		String[][] cases = { { "alicesmith", "alicepass", "true" }, { "bobjones", "bobpass", "false" } };
		for (String[] c : cases) {
			Host.logIn(c[0], c[1]);
			boolean expected = Boolean.parseBoolean(c[2]);
			// Seeding the opposite value means the wait below passes only once the app has written
			// the answer itself.
			prefs().edit().putBoolean("SkypeOnSetting", !expected).commit();
			Host.startApp();
			assertTrue(Host.await(() -> prefs().getBoolean("SkypeOnSetting", !expected) == expected, 15000));
		}
	}
}
