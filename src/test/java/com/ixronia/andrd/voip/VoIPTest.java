package com.ixronia.andrd.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.voip.manager.VoIPFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs C5-C8 against sipp as the SIP service. */
@RunWith(RobolectricTestRunner.class)
public class VoIPTest {

	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void wifiUpRegistersAndTheStatusShowsIt() throws Exception {
		Host.startSip();
		Host.logIn("alicesmith", "alicepass");
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().putString("NotificationOptions", "1").commit();
		Host.startApp();
		Host.wifi(true);
		assertTrue(Host.await(() -> VoIPFactory.getVoIPSession() != null && VoIPFactory.getVoIPSession().sessionActive(), 20000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.await(() -> shadowOf(nm).getNotification(0) != null && shadowOf(nm).getNotification(0).icon == R.drawable.icon_sip_registered, 5000));
		assertTrue(Host.sipMessages().contains("Authorization: Digest"));

		// WiFi lost: the app unregisters.
		Host.wifi(false);
		assertTrue(Host.await(() -> {
			try {
				return Host.sipMessages().contains("expires=0");
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
		assertEquals(null, VoIPFactory.getVoIPSession());
	}
}
