/*
 * Tests the app's instant messaging against an XMPP server run by Host, with Smack connections
 * opened by the test acting as the other side. setUp logs in, creates two buddy accounts, fetches
 * the app account's XMPP password over HTTP, and uses a separate session of that account to set up
 * shared roster entries before closing it and one buddy; the remaining buddy connection stays open
 * and records every message body it receives in buddyGot. startSignedIn then starts the app and
 * waits until ImService is connected and sees that buddy available. Tests drive RosterActivity and
 * ImService directly, and tearDown closes the buddy connection.
 */
package com.ixronia.andrd.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixronia.andrd.AppRunner;
import com.ixronia.andrd.Host;
import com.ixronia.andrd.R;
import com.ixronia.andrd.im.account.ImAccountManager;
import com.ixronia.andrd.im.data.RosterContact;
import com.ixronia.andrd.im.service.ImService;
import com.ixronia.andrd.im.ui.RosterActivity;
import com.ixronia.common.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs I1-I4 against prosody, with a second XMPP client of the test as the buddy. */
@RunWith(AppRunner.class)
public class ImTest {

	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Connects and logs in with resource "test", so this session is separate from the one the app
	 * opens for the same account.
	 */
	static XMPPConnection connect(String user, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("im.chatvendor.example", 5222));
		c.connect();
		c.login(user, password, "test");
		return c;
	}

	/** Alice's XMPP password, asked of the stand-in as the app asks for it. */
	static String xmppPassword() throws Exception {
		// The request sends the URL-encoded account name and an MD5 hash of the SIP password, then
		// reads the whole reply.
		try (InputStream in = new URL("https://www.chatvendor.example/api/im2/imcredential?username=alicesmith%40voicecarrier.example&password="
				+ Utils.MD5("alicesip")).openStream()) {
			String body = new String(in.readAllBytes(), "UTF-8");
			// Takes the text between the password tags; 10 is the length of the opening tag.
			return body.substring(body.indexOf("<password>") + 10, body.indexOf("</password>"));
		}
	}

	XMPPConnection buddy;
	/**
	 * Filled by the buddy's listener and read with a timed poll, so a missing reply fails after
	 * the wait instead of hanging.
	 */
	LinkedBlockingQueue<String> buddyGot = new LinkedBlockingQueue<>();

	/**
	 * Alice logged in to the app; the host's part: the buddies' accounts, and a roster they
	 * already share with Alice, Buddy online and Second offline.
	 */
	@Before
	public void setUp() throws Exception {
		Host.logIn("alicesmith", "alicepass");
		Host.startXmpp();
		Host.xmppAccount("buddy", "buddypw");
		Host.xmppAccount("second", "secondpw");
		// A second session of the app's account adds both buddies while each buddy adds it back,
		// so the roster exists on both sides before the app signs in.
		XMPPConnection aliceElsewhere = connect("alicesmith", xmppPassword());
		buddy = connect("buddy", "buddypw");
		XMPPConnection second = connect("second", "secondpw");
		aliceElsewhere.getRoster().createEntry("buddy@im.chatvendor.example", "Buddy", null);
		buddy.getRoster().createEntry("alicesmith@im.chatvendor.example", "Alice", null);
		aliceElsewhere.getRoster().createEntry("second@im.chatvendor.example", "Second", null);
		second.getRoster().createEntry("alicesmith@im.chatvendor.example", "Alice", null);
		// The pause gives the server time to handle the roster changes before the sessions close.
		Thread.sleep(1000);
		aliceElsewhere.disconnect();
		// Closing this connection leaves the second buddy offline, while the first stays online
		// for presence and chat.
		second.disconnect();
		// The listener is added to every chat, including those the app starts, so replies from the
		// app reach buddyGot.
		buddy.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> {
			if (m.getBody() != null) buddyGot.add(m.getBody());
		}));
	}

	@After
	public void tearDown() {
		buddy.disconnect();
	}

	/** The app started: ImService signed in with Buddy available in its roster. */
	static void startSignedIn() throws Exception {
		Host.startApp();
		// existsInRoster returns a position, so >= 0 means present; the wait also needs the
		// buddy's presence to be AVAILABLE.
		assertTrue(Host.await(() -> ImService.getInstance() != null && ImService.getInstance().isConnected()
				&& ImService.getInstance().existsInRoster("buddy@im.chatvendor.example") >= 0
				&& ImService.getInstance().getRosterContact("buddy@im.chatvendor.example").getPresence() == RosterContact.PresenceStatus.AVAILABLE, 20000));
	}

	@Test
	public void signsInWithTheCredentialsFromTheServer() throws Exception {
		startSignedIn();
		// The offline buddy is still in the roster the app received.
		assertTrue(ImService.getInstance().existsInRoster("second@im.chatvendor.example") >= 0);
	}

	@Test
	public void rosterShowsEachPresenceChange() throws Exception {
		startSignedIn();
		RosterActivity roster = Robolectric.buildActivity(RosterActivity.class).setup().get();
		assertTrue(Host.text(roster.findViewById(android.R.id.list)).contains("Buddy"));
		buddy.sendPacket(new Presence(Presence.Type.unavailable));
		// Once the first buddy goes offline too, the Unavailable group counts both buddies.
		assertTrue(Host.await(() -> Host.text(roster.getWindow().getDecorView()).contains("Unavailable (2)"), 5000));
		Presence back = new Presence(Presence.Type.available);
		back.setStatus("at lunch");
		buddy.sendPacket(back);
		assertTrue(Host.await(() -> Host.text(roster.getWindow().getDecorView()).contains("at lunch"), 5000));
		// Connecting the second buddy makes it available, so the Available group again counts two.
		XMPPConnection second = connect("second", "secondpw");
		assertTrue(Host.await(() -> Host.text(roster.getWindow().getDecorView()).contains("Available (2)"), 5000));
		second.disconnect();
	}

	@Test
	public void chatCountsUnreadUntilOpenedAndRepliesReachTheBuddy() throws Exception {
		startSignedIn();
		RosterActivity roster = Robolectric.buildActivity(RosterActivity.class).setup().get();
		Chat chat = buddy.getChatManager().createChat("alicesmith@im.chatvendor.example", null);
		chat.sendMessage("hello alice");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 3 is the one the app posts for a new message; it appears before the chat
		// is opened.
		assertTrue(Host.await(() -> shadowOf(nm).getNotification(3) != null, 10000));
		assertEquals("You have a new instant message",
				shadowOf(nm).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The participant is read from the app's chat list so the JID matches the form the app
		// uses for unread counts.
		String buddyJid = ImService.getInstance().getCurrentChats().get(0).getParticipant();
		assertEquals(1, ImService.getInstance().getUnreadCount(buddyJid));

		// The chat opens from the Chats group; reading it clears the unread count.
		assertTrue(Host.await(() -> Host.text(roster.getWindow().getDecorView()).contains("Chats (1)"), 5000));
		ExpandableListView list = roster.findViewById(android.R.id.list);
		// Clicking flat position 1 opens the chat listed in the Chats group, which the app shows
		// in the im-chat view.
		list.performItemClick(null, 1, 0);
		assertTrue(Host.dump(roster, "im-chat").contains("hello alice"));
		assertEquals(0, ImService.getInstance().getUnreadCount(buddyJid));
		// Opening the chat clears both the unread count and the notification.
		assertTrue(shadowOf(nm).getNotification(3) == null);
		((EditText) roster.findViewById(R.id.message_text)).setText("hi buddy");
		roster.findViewById(R.id.send).performClick();
		assertEquals("hi buddy", buddyGot.poll(10, TimeUnit.SECONDS));
		// A reply in the open chat is read there, not counted unread.
		chat.sendMessage("how are you");
		assertTrue(Host.await(() -> Host.text(roster.getWindow().getDecorView()).contains("how are you"), 5000));
		assertEquals(0, ImService.getInstance().getUnreadCount(buddyJid));
		assertTrue(shadowOf(nm).getNotification(3) == null);
	}

	@Test
	public void aMissingGatewayMarksItsNetworkFailed() throws Exception {
		// A network account set up on the phone, registered with its gateway on connect.
		ImAccountManager.getInstance(app).updateImAccount("bob@hotmail.example", "msnpw", "MSN");
		startSignedIn();
		// The MSN gateway is not there: a message to an MSN contact bounces and marks MSN failed.
		ImService.getInstance().sendMessage("bob\\40hotmail.example@msn.im.chatvendor.example", "hi bob");
		assertTrue(Host.await(() -> {
			// The first column of the failed-accounts cursor holds the network name.
			Cursor failed = ImAccountManager.getInstance(app).getFailedLoginAccounts();
			return failed != null && failed.moveToFirst() && "MSN".equals(failed.getString(0));
		}, 10000));
	}
}
