/*
 * Tests the account provisioning screens against a server run by Host: the start screen, terms of
 * service in a WebView, account creation with its validation errors and referral captcha, log-in,
 * and the unsupported-handset warning. setUp starts the server, clears the shared settings and
 * starts the app, so each test begins unprovisioned. Successful flows end by starting
 * LaunchActivity with Provisioned, SipPrincipal and SipPassword stored in the preferences.
 * fillForm builds a create form that is valid apart from the fields its arguments change, and
 * logIn submits the log-in form at once.
 */
package com.ixronia.andrd.provisioning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.ui.LaunchActivity;
import com.ixronia.andrd.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

/** Jobs S3 to S7: the provisioning screens against the stand-in server. */
@RunWith(AppRunner.class)
public class ProvisioningTest {

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		// Settings are cleared before startApp so the app starts unprovisioned.
		prefs().edit().clear().commit();
		Host.startApp();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void beginOffersCreateAndLogIn() throws Exception {
		Activity begin = Robolectric.buildActivity(ProvisioningBegin.class).setup().get();
		begin.findViewById(R.id.create_btn).performClick();
		// getNextStartedActivity consumes the intent, so the second check sees only what the
		// log-in button started.
		assertEquals(ProvisioningToS.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
		begin.findViewById(R.id.login_btn).performClick();
		assertEquals(ProvisioningLogIn.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
	}

	/** The host's part: the WebView loads nothing, so the page's accept link is followed as a tap on it. */
	@Test
	public void termsAcceptOpensSignUpAndDeclineCloses() throws Exception {
		ProvisioningToS tos = Robolectric.buildActivity(ProvisioningToS.class).setup().get();
		WebView web = tos.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://www.voicecarrier.example/about_us/legalContent.html", url);
		// Calling the client's onPageStarted with the accept scheme acts as the user following the
		// accept link; the screen starts account creation and finishes itself.
		shadowOf(web).getWebViewClient().onPageStarted(web, "tos-accept:", null);
		assertEquals(ProvisioningCreate.class.getName(), shadowOf(tos).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tos.isFinishing());

		ProvisioningToS declined = Robolectric.buildActivity(ProvisioningToS.class).setup().get();
		declined.findViewById(R.id.decline_btn).performClick();
		assertTrue(declined.isFinishing());
	}

	@Test
	public void termsLoadErrorShowsConnectionError() {
		ProvisioningToS tos = Robolectric.buildActivity(ProvisioningToS.class).setup().get();
		WebView web = tos.findViewById(R.id.webview);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; after it the WebView is removed from the layout
		// and replaced by a connection error message.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://www.voicecarrier.example/");
		assertEquals(null, tos.findViewById(R.id.webview));
		assertTrue(Host.text(tos.getWindow().getDecorView()).contains("Could not connect"));
	}

	ProvisioningCreate fillForm(String username, String email, String password2) {
		ProvisioningCreate create = Robolectric.buildActivity(ProvisioningCreate.class).setup().get();
		type(create, R.id.username, username);
		type(create, R.id.emailaddress, email);
		type(create, R.id.firstname, "Carol");
		type(create, R.id.surname, "Jones");
		type(create, R.id.password, "secret1");
		type(create, R.id.password2, password2);
		((Spinner) create.findViewById(R.id.selectCountry)).setSelection(1);
		create.findViewById(R.id.checkEmergencyCalls).performClick();
		create.findViewById(R.id.checkTermsAndConditions).performClick();
		return create;
	}

	@Test
	public void createLogsInChecksHandsetAndOpensTheApp() throws Exception {
		ProvisioningCreate create = fillForm("carol01", "carol@example.com", "secret1");
		create.findViewById(R.id.create_account_btn).performClick();
		// Creation, log-in and the handset check run asynchronously, hence the wait for
		// LaunchActivity.
		Intent next = Host.nextStarted(create, 15000);
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs().getBoolean("Provisioned", false));
		assertEquals("carol01", prefs().getString("SipPrincipal", null));
		assertNotNull(prefs().getString("SipPassword", null));
	}

	@Test
	public void createShowsEachError() throws Exception {
		ProvisioningCreate create = fillForm("dave", "not-an-email", "secret1");
		create.findViewById(R.id.create_account_btn).performClick();
		// The bad username and email are flagged straight after the click with no wait, so these
		// checks happen on the form itself.
		assertEquals(View.VISIBLE, create.findViewById(R.id.username_error_text).getVisibility());
		assertEquals(View.VISIBLE, create.findViewById(R.id.email_error_text).getVisibility());
		assertEquals(create.getString(R.string.generic_error_message), text(create, R.id.create_error_text));

		ProvisioningCreate taken = fillForm("alicesmith", "a@example.com", "secret1");
		taken.findViewById(R.id.create_account_btn).performClick();
		// A taken username is only known from the server's reply, so the message is awaited.
		assertTrue(Host.await(() -> text(taken, R.id.create_error_text).equals(taken.getString(R.string.username_unavailable)), 10000));

		ProvisioningCreate mismatch = fillForm("erin0001", "erin@example.com", "secret2");
		mismatch.findViewById(R.id.create_account_btn).performClick();
		assertTrue(Host.await(() -> text(mismatch, R.id.create_error_text).equals(mismatch.getString(R.string.password_mismatch)), 10000));
	}

	@Test
	public void referralCodeAsksForTheCaptcha() throws Exception {
		ProvisioningCreate create = fillForm("frank001", "frank@example.com", "secret1");
		// Entering a referral code reveals the captcha section and loads its image asynchronously.
		type(create, R.id.referral_code, "FRIEND");
		assertEquals(View.VISIBLE, create.findViewById(R.id.captacha_layout).getVisibility());
		assertTrue(Host.await(() -> ((ImageView) create.findViewById(R.id.captacha_image)).getDrawable() != null, 10000));
		// The answer to the first captcha is kept so the test can tell when a new one has been
		// issued.
		String first = Host.lastCaptchaAnswer();
		type(create, R.id.captcha_txt_box, "WRONG");
		create.findViewById(R.id.create_account_btn).performClick();
		assertTrue(Host.await(() -> text(create, R.id.create_error_text).equals(create.getString(R.string.captcha_error)), 10000));
		// The app fetched a new captcha; its answer, read as a person would, creates the account.
		assertTrue(Host.await(() -> {
			// lastCaptchaAnswer throws IOException, so a failed read counts as "not yet" and
			// polling continues.
			try {
				return !Host.lastCaptchaAnswer().equals(first);
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
		type(create, R.id.captcha_txt_box, Host.lastCaptchaAnswer());
		create.findViewById(R.id.create_account_btn).performClick();
		assertEquals(LaunchActivity.class.getName(), Host.nextStarted(create, 15000).getComponent().getClassName());
	}

	ProvisioningLogIn logIn(String username, String password) {
		ProvisioningLogIn login = Robolectric.buildActivity(ProvisioningLogIn.class).setup().get();
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInStoresTheSipAccount() throws Exception {
		ProvisioningLogIn login = logIn("alicesmith", "alicepass");
		assertEquals(LaunchActivity.class.getName(), Host.nextStarted(login, 15000).getComponent().getClassName());
		assertEquals("alicesmith", prefs().getString("SipPrincipal", null));
		assertTrue(prefs().getBoolean("Provisioned", false));
	}

	@Test
	public void wrongPasswordOffersTheForgottenPasswordPage() throws Exception {
		ProvisioningLogIn login = logIn("alicesmith", "nope");
		assertTrue(Host.await(() -> text(login, R.id.errortext).equals(login.getString(R.string.incorrect_credentials)), 10000));
		// The error text is clickable and opens the forgotten-password page as a browser intent.
		login.findViewById(R.id.errortext).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals("https://www.voicecarrier.example/mobile/mobile/forgotPassword", browser.getDataString());
	}

	@Test
	public void unsupportedAndUnsureHandsetsAreTold() throws Exception {
		String[][] cases = { { "Unsupported Phone", "unsupported_device_msg" }, { "Unsure Phone", "unsupported_unsure_device_msg" } };
		for (String[] c : cases) {
			// Setting Build.MODEL lets the app's handset check sort the phone into the unsupported
			// or the unsure case.
			ShadowBuild.setModel(c[0]);
			ProvisioningLogIn login = logIn("bobjones", "bobpass");
			Intent next = Host.nextStarted(login, 15000);
			assertEquals(ProvisioningUnsupported.class.getName(), next.getComponent().getClassName());
			Activity unsupported = Robolectric.buildActivity(ProvisioningUnsupported.class, next).setup().get();
			int id = unsupported.getResources().getIdentifier(c[1], "string", unsupported.getPackageName());
			assertEquals(unsupported.getString(id), text(unsupported, R.id.unsupported_warning_text));
			// Both warnings still let the user continue into the app.
			unsupported.findViewById(R.id.continue_btn).performClick();
			assertEquals(LaunchActivity.class.getName(), shadowOf(unsupported).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
