/*
 * Checks where LaunchActivity sends the user, depending on the stored provisioned flag. Without
 * the flag it opens ProvisioningBegin and starts no service. With the flag it opens UiMain and
 * starts AppService. launch() sets only that flag without clearing other settings, builds the
 * activity and returns the next Intent it starts, taken through Host.nextStarted.
 */
package com.ixronia.andrd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;


import com.ixronia.andrd.Host;
import com.ixronia.andrd.provisioning.ui.ProvisioningBegin;
import com.ixronia.andrd.service.AppService;
import com.ixronia.andrd.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class LaunchActivityTest {

	private Intent launch(boolean provisioned) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes at once, so LaunchActivity reads the new value when it is created on the
		// next line.
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit()
				.putBoolean("Provisioned", provisioned).commit();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		return Host.nextStarted(launch, 5000);
	}

	@Test
	public void notProvisionedOpensProvisioningBegin() throws Exception {
		assertEquals(ProvisioningBegin.class.getName(), launch(false).getComponent().getClassName());
		// getNextStartedService returns null when no service was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void provisionedStartsAppServiceAndOpensTabs() throws Exception {
		assertEquals(UiMain.class.getName(), launch(true).getComponent().getClassName());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppService.class.getName(), service.getComponent().getClassName());
	}
}
