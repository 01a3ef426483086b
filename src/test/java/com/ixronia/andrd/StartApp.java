package com.ixronia.andrd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixronia.andrd.ui.CallLogTab;
import com.ixronia.andrd.ui.DiallerTab;
import com.ixronia.andrd.ui.MoreTab;
import com.ixronia.andrd.ui.UiMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app from LaunchActivity as a phone would, with the services
 * it starts, lets the splash timer run and writes each screen it reaches to target/screens. The
 * stand-in server is started first; -Dlogin=username:password logs that account in through the
 * log-in screen beforehand, so the app starts provisioned.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE)
				.edit().clear().commit();
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			Host.logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		}
		Activity launch = Host.launch();
		System.out.println(Host.dump(launch, "1-splash"));
		Intent next = Host.nextStarted(launch, 5000);
		Activity shown = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println(Host.dump(shown, "2-" + shown.getClass().getSimpleName()));
		if (shown instanceof UiMain) {
			// The host's part: Robolectric's TabHost creates no tab activities, so each is built here.
			Class<?>[] tabs = { DiallerTab.class, CallLogTab.class, MoreTab.class };
			for (int i = 0; i < tabs.length; i++) {
				Activity tab = Robolectric.buildActivity(tabs[i].asSubclass(Activity.class)).setup().get();
				// Lets the tab's requests to the stand-ins come back before it is drawn.
				Host.await(() -> false, 3000);
				System.out.println(Host.dump(tab, "3-tab" + i + "-" + tabs[i].getSimpleName()));
			}
		}
	}
}
