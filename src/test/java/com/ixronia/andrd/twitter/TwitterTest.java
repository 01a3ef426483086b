/*
 * Runs the Twitter screens against the server that Host.startServer brings up, with UiMain set up
 * first as it is in the app. Activity results are passed by hand: a screen is built from the
 * Intent its parent started, its result code is fed back through receiveResult, and the parent is
 * then resumed so it can start the next screen. Loading is asynchronous, so each wait polls
 * Host.await for up to 15000 ms. The feed request count is read from the server's log file to show
 * that the feed is cached.
 */
package com.ixronia.andrd.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.andrd.AppRunner;
import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.twitter.ui.AddTweetActivity;
import com.ixronia.andrd.twitter.ui.TwitterActivity;
import com.ixronia.andrd.twitter.ui.TwitterHomeActivity;
import com.ixronia.andrd.twitter.ui.TwitterSignInActivity;
import com.ixronia.andrd.twitter.ui.TwitterUserProfileActivity;
import com.ixronia.andrd.ui.UiMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs T1-T5 against the Twitter API of the stand-in, with UiMain relaying the results as in the app. */
@RunWith(AppRunner.class)
public class TwitterTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		// Every test starts from cleared preferences with only the provisioned flag set, so no
		// Twitter credentials carry over.
		app.getSharedPreferences("IxroniaSettings", Context.MODE_PRIVATE).edit().clear().putBoolean("Provisioned", true).commit();
		// A new app process: no feed cached by an earlier test's app.
		java.lang.reflect.Field manager = com.ixronia.andrd.twitter.manager.TwitterManager.class.getDeclaredField("theInstance");
		// setAccessible lets the test write the field whatever its declared access; passing null
		// as the target works because the field is static.
		manager.setAccessible(true);
		manager.set(null, null);
		Robolectric.buildActivity(UiMain.class, Host.startApp()).setup();
	}

	/** Signs in through TwitterActivity and its sign-in screen; returns the screen it then opens. */
	Intent signIn(ActivityController<TwitterActivity> controller, String user, String password) {
		// The router is expected to start TwitterSignInActivity at once on setup; that Intent is
		// taken and the router paused while the sign-in screen is in front.
		TwitterActivity router = controller.get();
		Intent signIn = Host.nextStartedNow(router);
		controller.pause();
		assertEquals(TwitterSignInActivity.class.getName(), signIn.getComponent().getClassName());
		TwitterSignInActivity screen = Robolectric.buildActivity(TwitterSignInActivity.class, signIn).setup().get();
		((EditText) screen.findViewById(R.id.twitter_user)).setText(user);
		((EditText) screen.findViewById(R.id.twitter_pwd)).setText(password);
		screen.findViewById(R.id.twitter_sign_in).performClick();
		// The sign-in screen's result code is passed back with no data Intent, the same way
		// onActivityResult would receive it after the screen finishes.
		shadowOf(router).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
		controller.resume();
		return Host.nextStartedNow(router);
	}

	static int timelineRequests() throws Exception {
		// Relative to the working directory, so the test must run from the project root where the
		// server writes its log.
		String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stubs/server.log")));
		// The limit -1 keeps trailing empty parts, so the part count is always one more than the
		// number of matches: a log ending in "friends_timeline" twice splits into 3 parts, giving
		// 2.
		return log.split("friends_timeline", -1).length - 1;
	}

	TwitterHomeActivity home(Intent intent) throws Exception {
		TwitterHomeActivity home = Robolectric.buildActivity(TwitterHomeActivity.class, intent).setup().get();
		// Either outcome ends the wait: with good credentials the list adapter appears, and with
		// bad ones the home screen finishes.
		assertTrue(Host.await(() -> home.getListAdapter() != null || home.isFinishing(), 15000));
		return home;
	}

	@Test
	public void badCredentialsBringSignInBackWithTheError() throws Exception {
		ActivityController<TwitterActivity> router = Robolectric.buildActivity(TwitterActivity.class).setup();
		// The home Intent is started even for a wrong password; the failure only shows once the
		// home screen tries to load the feed.
		Intent home = signIn(router, "tweetalice", "wrong");
		router.pause();
		TwitterHomeActivity screen = home(home);
		assertTrue(screen.isFinishing());
		// The finished home screen's result goes back to the router, which must start the sign-in
		// screen again with the invalid-credentials message visible.
		shadowOf(router.get()).receiveResult(home, shadowOf(screen).getResultCode(), null);
		router.resume();
		Intent again = Host.nextStartedNow(router.get());
		TwitterSignInActivity signIn = Robolectric.buildActivity(TwitterSignInActivity.class, again).setup().get();
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.invalid_creds_msg).getVisibility());
	}

	/** Signed in as tweetalice: the home timeline, its profile images loaded. */
	TwitterHomeActivity signedInHome() throws Exception {
		// Builds a fresh TwitterActivity router and waits for the feed, then waits again for the
		// first row's image.
		TwitterHomeActivity home = home(signIn(Robolectric.buildActivity(TwitterActivity.class).setup(), "tweetalice", "tweetpass"));
		ListView list = home.getListView();
		// The profile images come from the stand-in after the list.
		assertTrue(Host.await(() -> {
			View row = list.getChildAt(0);
			return row != null && ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null;
		}, 15000));
		return home;
	}

	/** Long-presses tweetbob's tweet and views his profile, his tweets loaded. */
	TwitterUserProfileActivity bobsProfile(TwitterHomeActivity home) throws Exception {
		ListView list = home.getListView();
		// Assumes tweetbob wrote one of the first two rows: if row 0 is not his, row 1 is used
		// without being checked.
		int bob = ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().equals("tweetbob") ? 0 : 1;
		// The listener is called directly with the row view, position and id; the first item of
		// the dialog it opens starts the profile screen.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(bob), bob, bob);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		TwitterUserProfileActivity user = Robolectric.buildActivity(TwitterUserProfileActivity.class, Host.nextStartedNow(home)).setup().get();
		// The profile is only returned once its tweet list has at least one entry, so callers can
		// read it at once.
		assertTrue(Host.await(() -> user.getListAdapter() != null && user.getListAdapter().getCount() > 0, 15000));
		return user;
	}

	@Test
	public void timelineShowsFriendsTweetsAndKeepsTheFeedAWhile() throws Exception {
		TwitterHomeActivity home = signedInHome();
		String timeline = Host.dump(home, "twitter-home");
		assertTrue(timeline, timeline.contains("First tweet & more") && timeline.contains("Good morning from London"));
		// The source of each tweet is shown, so the dump also carries text such as " from web".
		assertTrue(timeline.contains(" from web"));
		// Within two minutes a new home screen shows the cached feed without asking again.
		int asked = timelineRequests();
		// A second home screen built right after the first must not add a friends_timeline request
		// to the log.
		home(new Intent(app, TwitterHomeActivity.class));
		assertEquals(asked, timelineRequests());
	}

	@Test
	public void profileShowsTheAuthorAndTheirTweets() throws Exception {
		String shown = Host.dump(bobsProfile(signedInHome()), "twitter-profile");
		assertTrue(shown, shown.contains("Bob Jones") && shown.contains("London") && shown.contains("1 followers")
				&& shown.contains("Good morning from London"));
	}

	@Test
	public void replyFromTheProfileIsPostedAndShownInTheTimeline() throws Exception {
		TwitterHomeActivity home = signedInHome();
		int before = home.getListAdapter().getCount();
		TwitterUserProfileActivity user = bobsProfile(home);
		// The reply menu opens AddTweetActivity with "@tweetbob " already typed.
		shadowOf(user).clickMenuItem(R.id.reply_menu_option);
		AddTweetActivity tweet = Robolectric.buildActivity(AddTweetActivity.class, Host.nextStartedNow(user)).setup().get();
		EditText text = tweet.findViewById(R.id.tweet);
		assertEquals("@tweetbob ", text.getText().toString());
		text.append("see you at 5");
		// After "see you at 5" is appended the text is 22 characters long, and the counter must
		// read 118.
		assertEquals("118", ((TextView) tweet.findViewById(R.id.counter)).getText().toString());
		tweet.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.await(tweet::isFinishing, 15000));
		// A refresh must add exactly one row: the reply posted above.
		shadowOf(home).clickMenuItem(R.id.twitter_refresh_menu_option);
		assertTrue(Host.await(() -> home.getListAdapter().getCount() == before + 1, 15000));
		assertTrue(Host.dump(home, "twitter-home-2").contains("@tweetbob see you at 5"));
	}

	@Test
	public void logOutClearsTheCredentialsAndStartsAgain() throws Exception {
		TwitterHomeActivity home = signedInHome();
		shadowOf(home).clickMenuItem(R.id.twitter_log_out_menu_option);
		assertEquals(TwitterActivity.class.getName(), Host.nextStartedNow(home).getComponent().getClassName());
		// Log-out must both restart the flow at TwitterActivity and leave TwitterManager no longer
		// activated.
		assertEquals(false, com.ixronia.andrd.twitter.manager.TwitterManager.getInstance(app).isActivated());
	}

	@Test
	public void postingWithBadCredentialsShowsTheError() throws Exception {
		// Stores the credentials directly, skipping the sign-in screen, so the failure only
		// appears when the tweet is posted.
		AccountManager.getInstance().setTwitterCredentials(app, "tweetalice", "wrong");
		AddTweetActivity tweet = Robolectric.buildActivity(AddTweetActivity.class).setup().get();
		((EditText) tweet.findViewById(R.id.tweet)).setText("hello");
		tweet.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.err_invalid_username_password)), 15000));
	}
}
