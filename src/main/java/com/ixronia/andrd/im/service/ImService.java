/*
 * Runs an Android service that keeps one XMPP connection through Smack to a chat server and links
 * configured outside IM accounts to it. It does this by sending in-band Registration packets to
 * each account's gateway domain. onCreate builds the connection and calls connect, which connects
 * on a worker thread and posts a success code to handler; handler then runs onConnect on another
 * thread, which logs in, installs the roster, presence and chat listeners, and registers the
 * gateways. The per-service status fields, the open chat list and the unread total are shared by
 * these threads, the packet listeners and the bound UI. Notifications for the UI go through
 * sendUiMessage, which drops duplicates and spaces them before posting to the registered Handler.
 */
package com.ixronia.andrd.im.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.im.account.ImAccountManager;
import com.ixronia.andrd.im.data.ImConsts;
import com.ixronia.andrd.im.data.RosterContact;
import com.ixronia.andrd.service.AppService;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.Utils;
import com.ixronia.common.exception.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;

public class ImService extends Service {

	private static final String TAG = "ImService";

	/** Binds this service to the current activity **/
	@Override
	public IBinder onBind(final Intent intent) {
		// Each bind returns a new binder, and every one of them hands back this same service
		// instance through getService.
		return new ImServiceBinder();
	}

	public class ImServiceBinder extends Binder {
		public ImService getService() {
			return ImService.this;
		}
	}

	/**
	 * True from onCreate, while an AppService instance existed, until onDestroy.
	 */
	public static boolean isStarted() {
		return self != null;
	}

	/**
	 * Per-transport login state, written by setServiceStatus, onConnectionFailure and the Skype
	 * listeners, and read by getServiceStatus; only the Skype field is set in onCreate, so the
	 * others stay null until first written.
	 */
	ImConsts.AccountStatus aimStatus, msnStatus, gtalkStatus,
			yahooStatus, skypeStatus;
	private boolean skypeRegistered, showSkypeHint;
	/**
	 * Receives the codes queued by sendUiMessage; if it is null at delivery time, the code is
	 * dropped.
	 */
	private Handler uiListener;
	/**
	 * Created in onConnect; getRosterContact, existsInRoster, unregisterTransport and
	 * skypeDisconnected dereference it directly, so they depend on onConnect having run, while
	 * getRosterEntries checks for null.
	 */
	private RosterListener presenceListener;
	private ChatManager chatManager;
	/**
	 * Holds chats opened locally by addChat and chats started remotely through remoteChatStarted;
	 * chatExists searches it by participant.
	 */
	private ArrayList<Chat> currentChats;
	private Roster xmppRoster;
	private XMPPConnection connection;
	/**
	 * Holds the last value passed to setAvailability; it starts as AVAILABLE.
	 */
	ImConsts.Availability availability;
	/**
	 * Time in ms of the latest scheduled UI delivery slot; sendUiMessage moves it forward to keep
	 * deliveries at least 2000 ms apart.
	 */
	private long lastMessageSent;
	/**
	 * FIFO of message codes waiting for delivery; a code that is already waiting is not added
	 * again.
	 */
	private Vector<Integer> pendingMessages;
	private static ImService self;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to zero, incrementUnreadCount
	 * raises it and resetUnreadCount lowers it.
	 */
	private static int unreadCount;
	/**
	 * Cursor of configured accounts other than Skype; refreshAccounts creates it on first use, and
	 * it is requeried at the start of each registerTransports pass.
	 */
	private Cursor accounts;
	private ImUnreadMessageListener unreadListener;

	public static synchronized ImService getInstance() {
		return self;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Without an AppService the service stops itself at once and never sets self, so isStarted
		// stays false and getInstance stays null.
		if (AppService.getInstance() == null) {
			this.stopSelf();
		} else {
			ImService.self = this;
			try {
				lastMessageSent = 0;
				unreadCount = 0;
				// The stored login result decides the starting Skype status: FAILED if the account
				// manager recorded a failed Skype login, otherwise LOGGED_OUT.
				skypeStatus = (ImAccountManager.getInstance(this)
						.skypeLoginFailed()) ? ImConsts.AccountStatus.FAILED
						: ImConsts.AccountStatus.LOGGED_OUT;
				skypeRegistered = false;
				showSkypeHint = true;
				pendingMessages = new Vector<Integer>();
				availability = ImConsts.Availability.AVAILABLE;
				currentChats = new ArrayList<Chat>();

				// Connects to the fixed chat server host on the standard XMPP client port 5222.
				ConnectionConfiguration config = new ConnectionConfiguration(
						"im.chatvendor.example", 5222);
				connection = new XMPPConnection(config);
				// connect returns at once, so a connection failure is reported from its worker
				// thread and not from the catch below.
				connect();
			} catch (Exception e) {
				onConnectionFailure();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// self is cleared before disconnecting, so from here on isStarted and getInstance report
		// the service as gone.
		self = null;
		if (connection != null)
			connection.disconnect();
		super.onDestroy();
	}

	public void setRosterListener(Handler handler) {
		uiListener = handler;
	}

	public void connect() {

		// Connecting blocks on the network, so it runs off the calling thread; success is posted
		// as MSG_IM_CONNECTION_SUCCESS to the field handler, whose only handled case starts
		// onConnect.
		Thread t = new Thread() {
			public void run() {
				try {
					connection.connect();

					android.os.Message msg = handler
							.obtainMessage(MsgConstants.MSG_IM_CONNECTION_SUCCESS);
					msg.sendToTarget();
				} catch (Exception e) {
					// Failure is handled on this worker thread; the UI message is still delivered
					// through sendUiMessage's timer.
					onConnectionFailure();
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Runs after a successful connect, on its own thread because login and the roster fetch block.
	 * The order matters: login comes before the roster and chat manager are read, and
	 * refreshAccounts must fill the cursor before registerTransports walks it, since
	 * registerTransport sends nothing unless the connection is authenticated.
	 */
	private void onConnect() {

		Thread t = new Thread() {
			public void run() {
				try {
					// Adds the error-message listener, or reports failure if the connection has
					// already dropped.
					ImService.this.addConnectionListeners();

					ImService.this.login(false);
					ImService.this.xmppRoster = connection.getRoster();

					// One listener serves both roster-change callbacks and raw presence packets,
					// so contact availability is updated from either source.
					ImService.this.presenceListener = new RosterListener(
							ImService.this.xmppRoster);
					ImService.this.xmppRoster
							.addRosterListener(ImService.this.presenceListener);
					ImService.this.connection
							.addPacketListener(ImService.this.presenceListener,
									new PacketTypeFilter(Presence.class));

					ImService.this.chatManager = connection.getChatManager();
					ImService.this.chatManager
							.addChatListener(new RemoteChatListener());

					ImService.this.refreshAccounts();
					ImService.this.registerTransports();
					// Success is reported only when every step above has finished without an
					// exception.
					sendUiMessage(MsgConstants.MSG_IM_CONNECTION_SUCCESS);

				} catch (XMPPException e) {
					onConnectionFailure();
					Log.e(TAG, e.getMessage());
					XMPPError err = e.getXMPPError();
					if (err != null)
						Log.e(TAG, err.toString());
					e.printStackTrace();
				} catch (NullPointerException n) {
					n.printStackTrace();
				} catch (Exception x) {
					x.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * Sets AIM, MSN, GTalk and Yahoo to LOGGED_OUT and leaves the Skype status as it was.
	 */
	private void onConnectionFailure() {
		aimStatus = msnStatus = gtalkStatus = yahooStatus = ImConsts.AccountStatus.LOGGED_OUT;
		sendUiMessage(MsgConstants.MSG_IM_CONNECTION_FAILURE);
	}

	private void addConnectionListeners() {
		if (connection.isConnected()) {
			connection.addPacketListener(new MessageErrorListener(this),
					new MessageTypeFilter(Message.Type.error));
		} else {
			onConnectionFailure();
		}
	}

	/**
	 * Asks the core IM manager for the chat-server login, passing the SIP id and an MD5 hash of
	 * the SIP password; the account manager is initialised first if it has no SIP principal. On a
	 * ServiceException the returned map holds empty username and password entries.
	 */
	private HashMap<String, String> getCreds(boolean forceReRequest) {
		HashMap<String, String> creds = new HashMap<String, String>();
		if (AccountManager.getInstance().getSipPrincipal() == null) {
			AccountManager.getInstance().initialise(getApplicationContext());
		}
		try {
			creds = CoreServiceLocator
					.getImManager()
					.requestImCredentials(
							"chatvendor.example",
							AccountManager.getInstance().getSipId(),
							Utils.MD5(AccountManager.getInstance()
									.getSipPassword()), false);
		} catch (ServiceException e) {
			e.printStackTrace();
			creds.put("username", "");
			creds.put("password", "");
		}
		return creds;
	}

	/**
	 * Logs in with the credentials from getCreds unless the connection is already authenticated,
	 * so a second call sends no login; errors reach onConnect as XMPPException.
	 */
	private void login(boolean forceCredentialReRequest) throws XMPPException {

		HashMap<String, String> creds = getCreds(forceCredentialReRequest);

		String username = creds.get("username");
		String password = creds.get("password");

		String sipPrincipal = AccountManager.getInstance().getSipPrincipal();
		String sipPwd = AccountManager.getInstance().getSipPassword();
		String auth = sipPrincipal + ":" + "chatvendor.example" + ":" + sipPwd;
		Utils.MD5(auth);
		if (!connection.isAuthenticated()) {
			connection.login(username, password, "Android 3_2");
		}
	}

	/**
	 * Returns true if the xmpp connection is valid (exists, is connected,
	 * within a valid state, etc)
	 */
	public boolean isConnected() {
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	/**
	 * Refreshes the list of cursor used to register the transport accounts the
	 * next time registerTransports is called
	 */
	public void refreshAccounts() {
		// The first call fetches the cursor; later calls requery that same cursor object.
		if (accounts == null) {
			accounts = ImAccountManager.getInstance(this)
					.getConfiguredAccountsExclSkype();
		} else {
			accounts.requery();
		}
	}

	/**
	 * Registers Transports for all configured IM accounts
	 */
	public void registerTransports() {

		if (accounts != null) {
			// The requery reactivates the cursor that the previous pass deactivated; if the
			// requery fails or the cursor is empty, nothing is registered.
			if (accounts.requery() && accounts.moveToFirst()) {

				// Column indexes are looked up once per pass and reused for every row.
				final int serviceCol = accounts
						.getColumnIndex("_service");
				final int userCol = accounts
						.getColumnIndex("_username");
				final int passwdCol = accounts
						.getColumnIndex("_password");

				do {
					final String service = accounts.getString(serviceCol);
					final String username = accounts.getString(userCol);
					final String password = accounts.getString(passwdCol);

					registerTransport(service, username, password);
				} while (accounts.moveToNext());

				// The cursor is deactivated rather than closed, so the next refreshAccounts or
				// registerTransports call can requery it.
				accounts.deactivate();
			}
		}
	}

	public Roster getRoster() {

		// Reads the roster from the connection on each call instead of using the cached xmppRoster
		// field.
		return (connection != null) ? connection.getRoster() : null;

	}

	public ArrayList<RosterContact> getRosterEntries() {

		// Returns an empty list instead of null before onConnect has created the listener.
		return (presenceListener != null) ? presenceListener.getRosterEntries()
				: new ArrayList<RosterContact>();

	}

	/**
	 * Matches the username case-insensitively against the listener's roster entries while holding
	 * that list's lock; returns the first match, or null when nothing matches or the username is
	 * null.
	 */
	public RosterContact getRosterContact(String username) {

		RosterContact contact = null;

		ArrayList<RosterContact> entries = presenceListener.getRosterEntries();
		synchronized (entries) {
			if (username == null || entries == null)
				return contact;

			for (int i = 0; i < entries.size(); i++)
				if (username.equalsIgnoreCase(entries.get(i).getUsername())) {
					contact = entries.get(i);
					break;
				}
		}

		return contact;
	}

	public ArrayList<Chat> getCurrentChats() {
		return currentChats;
	}

	/**
	 * Turns each participant address into a display name: the part before '@', with each escaped
	 * \40 sequence turned back into '@'. For example, a\40b@gw becomes a@b.
	 */
	public String[] getChatParticipants() {
		final int count = currentChats.size();
		String[] ret = new String[count];
		String name = null;

		for (int i = 0; i < count; i++) {
			name = currentChats.get(i).getParticipant();
			name = name.substring(0, name.indexOf("@")).replaceAll("\\\\40",
					"@");
			ret[i] = name;
		}
		return ret;
	}

	/**
	 * Checks to see if the user is in the current roster
	 * 
	 * @param username
	 *            - contact being checked for existence
	 * @return result of the roster lookup for the user
	 */
	public int existsInRoster(final String username) {
		return presenceListener.exists(username);
	}

	public void setAvailability(ImConsts.Availability availability) {
		this.availability = availability;

		Presence p;
		// AVAILABLE is sent with priority 70; any other availability goes out as unavailable with
		// priority -10.
		if (ImConsts.Availability.AVAILABLE == availability) {
			p = new Presence(Presence.Type.available);
			p.setPriority(70);
		} else {
			p = new Presence(Presence.Type.unavailable);
			p.setPriority(-10);
		}

		// When offline only the field changes; no presence is stored for later sending.
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {
			connection.sendPacket(p);
		}
	}

	public ImConsts.Availability getAvailability() {
		return availability;
	}

	/**
	 * Looks up the gateway domain for the transport name and sends an IQ SET Registration carrying
	 * the account's username and password. An unknown name or an unauthenticated connection makes
	 * the call do nothing.
	 */
	public void registerTransport(final String transport,
			final String username, final String password) {

		String service = getServiceUrl(transport);
		if (service != null && connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			// The status key is the text before the first '.' of the gateway domain, and
			// setServiceStatus matches it case-insensitively.
			if (!service.substring(0, service.indexOf("."))
					.equalsIgnoreCase("Skype")) {
				setServiceStatus(service.substring(0, service.indexOf(".")),
						ImConsts.AccountStatus.CONNECTED);
			}

			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setFrom(connection.getUser());
			reg.setTo(service);

			Map<String, String> creds = new HashMap<String, String>();
			creds.put("username", username);
			creds.put("password", password);
			reg.setAttributes(creds);

			connection.sendPacket(reg);

			// Stores login status 0 for this transport; the Skype timeout later stores 1, and the
			// Skype connect listener stores 0 again.
			ImAccountManager.getInstance(this).setAccountLoginStatus(transport,
					0);

			// Skype needs extra handshake packets and a timeout; its status stays CONNECTING until
			// the connect listener sees one of the gateway's success replies.
			if ("Skype".equalsIgnoreCase(transport)) {
				skypeStatus = ImConsts.AccountStatus.CONNECTING;
				skypeSpecificRegistration();
			}

			// Fetches the roster if none is cached yet, and otherwise reloads the cached one.
			if (xmppRoster == null) {
				xmppRoster = connection.getRoster();
			} else {
				xmppRoster.reload();
			}
		}
	}

	private void skypeSpecificRegistration() {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			// These listeners receive every Message and Presence packet on the connection and
			// check the body or status text themselves; unregisterTransport removes them.
			connection.addPacketListener(skypeConnectListener,
					new PacketTypeFilter(Message.class));
			connection.addPacketListener(skypeDisconnectListener,
					new PacketTypeFilter(Presence.class));

			Presence presence = new Presence(Presence.Type.subscribe);
			presence.setFrom(connection.getUser());
			presence.setTo("simple.im.chatvendor.example");
			connection.sendPacket(presence);

			Message skypeConnected = new Message();
			skypeConnected.setType(Message.Type.chat);
			skypeConnected.setFrom(connection.getUser());
			skypeConnected.setTo("skypeproxy@skype.chatvendor.example");
			skypeConnected.setBody("skype/connected");
			connection.sendPacket(skypeConnected);

			// Mark the Skype login as failed if it has not connected within two minutes
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					// Any status other than CONNECTED, including LOGGED_OUT after an unregister,
					// counts as a failed login here.
					if (ImConsts.AccountStatus.CONNECTED != skypeStatus) {
						ImAccountManager.getInstance(ImService.this)
								.setAccountLoginStatus("Skype",
										1);
						skypeDisconnected();

					}

				}
			}, 120000);

		}
	}

	/**
	 * Checks every incoming message: either of two fixed gateway replies, compared
	 * case-insensitively, marks Skype connected, and an exact skype/ping body is answered with
	 * skype/pong to its sender.
	 */
	private PacketListener skypeConnectListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message msg = (Message) packet;

			String body = msg.getBody();

			if (body != null && (body
					.equalsIgnoreCase("now connected to skype network")
					|| body.equalsIgnoreCase("skype/debug doStart/skypeproxy returned=  gateway is already running"))) {

				skypeStatus = ImConsts.AccountStatus.CONNECTED;
				ImAccountManager.getInstance(ImService.this)
						.setAccountLoginStatus("Skype",
								0);
				sendUiMessage(MsgConstants.MSG_IM_SKYPE_CONNECTED);

			} else if (body != null && body.equals("skype/ping")) {

				Message response = new Message();
				response.setType(Message.Type.chat);
				response.setTo(msg.getFrom());
				response.setFrom(connection.getUser());
				response.setBody("skype/pong");

				if (connection != null && connection.isConnected()
						&& connection.isAuthenticated()) {
					connection.sendPacket(response);
				}
			}

		}
	};

	/**
	 * A presence from any sender whose status text is "disconnected", in any letter case, ends the
	 * Skype session through skypeDisconnected.
	 */
	private PacketListener skypeDisconnectListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Presence msg = (Presence) packet;

			String status = msg.getStatus();
			if (status != null && status.equalsIgnoreCase("disconnected")) {

				skypeDisconnected();
			}

		}
	};

	/**
	 * Asks the core IM manager which transports the server has on record and sends an unregister
	 * for each one. A domain of "simple" is renamed to the Skype transport name so that
	 * getServiceUrl recognises it. A null list skips straight to the roster reload.
	 */
	public void unregisterOldServices() {
		try {
			ArrayList<HashMap<String, String>> accs = CoreServiceLocator
					.getImManager()
					.requestRegisteredImAccounts(
							"chatvendor.example",
							AccountManager.getInstance().getSipId(),
							Utils.MD5(AccountManager.getInstance().getSipPassword()));
			if (accs != null) {
				Iterator<HashMap<String, String>> iter = accs.iterator();
				HashMap<String, String> acc;
				String service;
				while (iter.hasNext()) {
					acc = iter.next();
					service = acc.get("domain");
					if (service.equalsIgnoreCase("simple"))
						service = "Skype";
					unregisterTransport(service);
				}
			}

			if (xmppRoster != null && isConnected()) {
				xmppRoster.reload();
			}

		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every configured account, Skype included, and unregisters each non-null service name.
	 */
	public void unregisterAllTransports() {
		Cursor c = ImAccountManager.getInstance(this).getConfiguredAccounts();
		if (c != null && c.moveToFirst()) {
			int serviceCol = c.getColumnIndex("_service");
			String service;
			do {
				service = c.getString(serviceCol);
				if (service != null) {
					ImService.getInstance().unregisterTransport(service);
				}
			} while (c.moveToNext());
			c.close();
		}
	}

	/**
	 * Sends a Registration SET with an empty remove attribute, which asks the gateway to cancel
	 * the account, then drops that service's contacts and marks the service LOGGED_OUT locally.
	 */
	public void unregisterTransport(final String transport) {

		String service = getServiceUrl(transport);
		if (service != null && connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			Registration unreg = new Registration();
			unreg.setType(IQ.Type.SET);
			unreg.setFrom(connection.getUser());
			unreg.setTo(service);
			Map<String, String> remove = new HashMap<String, String>();
			remove.put("remove", "");
			unreg.setAttributes(remove);

			connection.sendPacket(unreg);

			presenceListener.removeServiceContacts(transport);
			setServiceStatus(transport,
					ImConsts.AccountStatus.LOGGED_OUT);

			// Only Skype has listeners of its own, so only Skype needs them removed and an
			// explicit roster update.
			if (transport.equalsIgnoreCase("Skype")) {
				connection.removePacketListener(skypeConnectListener);
				connection.removePacketListener(skypeDisconnectListener);
				sendUiMessage(MsgConstants.MSG_IM_ROSTER_UPDATE);
			}
		}
	}

	/**
	 * Reuses an open chat with the same participant, compared case-insensitively. A new chat gets
	 * a fresh ChatListener, which later holds its messages and unread count.
	 */
	public Chat addChat(String user) {
		Chat chat = chatExists(user);

		if (chat == null) {
			chat = chatManager.createChat(user, new ChatListener());
			currentChats.add(chat);
		}

		return chat;
	}

	/**
	 * The message is sent with a timestamp property in epoch ms and then appended to the chat
	 * listener's history. Any exception, including one from a missing chat manager before
	 * onConnect, is reported to the UI as a connection failure.
	 */
	public void sendMessage(String user, String message) {
		try {
			Chat chat = chatExists(user);
			if (chat == null)
				chat = addChat(user);

			ArrayList<Message> messages = getMessages(chat);
			Message msg = new Message(user, Message.Type.chat);
			msg.setBody(message);
			msg.setProperty("timestamp", System.currentTimeMillis());
			chat.sendMessage(msg);
			messages.add(msg);

		} catch (Exception e) {
			e.printStackTrace();
			sendUiMessage(MsgConstants.MSG_IM_CONNECTION_FAILURE);
		}
	}

	/**
	 * Adds a chat started by a remote user to the list of open chats,
	 * attaching a message listener if it has none
	 */
	void remoteChatStarted(Chat chat) {
		// A chat from the chat manager may already have listeners; only a chat without any gets a
		// ChatListener, which getMessages and the unread methods later cast the first listener to.
		Collection<MessageListener> listeners = chat.getListeners();

		if (listeners.size() == 0) {
			chat.addMessageListener(new ChatListener());
		}
		currentChats.add(chat);
		updateRoster();
	}

	/**
	 * Removes the specified user from the current list of chats
	 */
	public void endChat(String user) {
		for (int i = 0; i < currentChats.size(); i++) {
			if (user.equalsIgnoreCase(currentChats.get(i)
					.getParticipant())) {
				currentChats.remove(i);
			}
		}
		currentChats.trimToSize();
	}

	void updateRoster() {
		// Queues the update only while a UI handler is registered; sendUiMessage itself does not
		// check for one.
		if (uiListener != null) {
			sendUiMessage(MsgConstants.MSG_IM_ROSTER_UPDATE);
		}
	}

	/**
	 * Queues each message type once and delivers queued messages to the UI
	 * at least two seconds apart
	 */
	void sendUiMessage(int what) {

		// Recreated here because onConnectionFailure can call this from onCreate before the queue
		// is allocated.
		if (pendingMessages == null)
			pendingMessages = new Vector<Integer>();

		final Integer w = new Integer(what);

		// A code that is already waiting is dropped, so a burst of the same update produces one
		// delivery.
		for (int i = 0; i < pendingMessages.size(); i++)
			if (pendingMessages.get(i).intValue() == what)
				return;

		pendingMessages.add(w);

		long now = System.currentTimeMillis();

		// Worked example: with the last slot at t=10000, calls at t=10500 and t=10600 are
		// scheduled at 12000 and 14000; a call at t=20000 resets the slot to 20000 and is
		// delivered at once.
		if ((now - lastMessageSent) >= 2000L) {
			lastMessageSent = now;
		} else {
			lastMessageSent += 2000L;
		}

		// Each call starts its own Timer thread, which runs one task at the slot time.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				// Each task takes the oldest queued code, not necessarily the one that scheduled
				// it; with no uiListener it is dropped, as a screen reads the state when it opens.
				if (pendingMessages.size() > 0) {
					Integer toSend = pendingMessages.remove(0);
					if (uiListener != null) {

						android.os.Message msg = uiListener
								.obtainMessage(toSend.intValue());
						uiListener.sendMessage(msg);
					} else {
						Log.e(TAG, "ERROR: uiListener was null!!!");
					}
				}
			}
		}, new Date(lastMessageSent));

	}

	/**
	 * Returns null when no chat with that user is open, and otherwise the history list held by
	 * that chat's ChatListener.
	 */
	public ArrayList<Message> getMessages(String user) {

		Chat chat = chatExists(user);

		return getMessages(chat);
	}

	public void setUnreadMessageListener(ImUnreadMessageListener listener) {
		this.unreadListener = listener;
	}

	/**
	 * Raises the static total by one and passes the new total to the registered listener, if there
	 * is one.
	 */
	void incrementUnreadCount() {
		unreadCount++;
		if (unreadListener != null) {
			unreadListener.onUnreadMessageChange(unreadCount);
		}
	}

	/**
	 * Reads the count from the chat's first listener, cast to ChatListener; a user with no open
	 * chat has 0 unread.
	 */
	public int getUnreadCount(String user) {

		Chat chat = chatExists(user);
		int unread;

		if (chat != null) {
			Collection<MessageListener> listeners = chat.getListeners();
			Iterator<MessageListener> iter = listeners.iterator();

			ChatListener listener = (ChatListener) iter.next();

			unread = listener.getUnread();
		} else {
			unread = 0;
		}

		return unread;
	}

	/**
	 * Subtracts this chat's unread count from the global total, then zeroes the chat's own count.
	 * For example, a total of 5 with 2 unread in this chat leaves 3.
	 */
	public void resetUnreadCount(String user) {

		Chat chat = chatExists(user);
		if (chat != null) {
			Collection<MessageListener> listeners = chat.getListeners();
			Iterator<MessageListener> iter = listeners.iterator();

			ChatListener listener = (ChatListener) iter.next();

			int unread = listener.getUnread();
			Log.e(TAG, "unreadCount: " + unreadCount);
			Log.e(TAG, "unread: " + unread);
			unreadCount -= unread;
			Log.e(TAG, "unreadCount: " + unreadCount);

			listener.resetUnread();

			if (unreadListener != null) {
				unreadListener.onUnreadMessageChange(unreadCount);
			}
		}
	}

	public boolean skypeRegistered() {
		return skypeRegistered;
	}

	/**
	 * Matches the name case-insensitively; an unknown name changes nothing.
	 */
	public void setServiceStatus(final String service, final ImConsts.AccountStatus status) {
		if (service.equalsIgnoreCase("AIM"))
			aimStatus = status;
		else if (service.equalsIgnoreCase("MSN"))
			msnStatus = status;
		else if (service.equalsIgnoreCase("GTalk"))
			gtalkStatus = status;		
		else if (service.equalsIgnoreCase("Yahoo"))
			yahooStatus = status;
		else if (service.equalsIgnoreCase("Skype"))
			skypeStatus = status;
	}

	public ImConsts.AccountStatus getServiceStatus(final String service) {
		// Unlike setServiceStatus, this also accepts "simple" as another name for Skype; an
		// unknown name returns null.
		return (service.equalsIgnoreCase("AIM")) ? aimStatus
				: (service.equalsIgnoreCase("MSN")) ? msnStatus : (service
						.equalsIgnoreCase("GTalk")) ? gtalkStatus : (service
						.equalsIgnoreCase("Yahoo")) ? yahooStatus : (service
						.equalsIgnoreCase("Skype") || service
						.equalsIgnoreCase("simple")) ? skypeStatus : null;
	}

	public boolean showSkypeHint() {
		// The hint shows only when a Skype account is configured, this instance has not switched
		// it off, and the stored ShowSkypeHint preference, which defaults to true, is still set.
		SharedPreferences pref = getSharedPreferences(
				"IxroniaSettings", 0);
		return ImAccountManager.getInstance(this).serviceConfigured("Skype")
				&& showSkypeHint
				&& pref.getBoolean("ShowSkypeHint", true);
	}

	public void setShowSkypeHint(boolean showSkypeHint) {
		this.showSkypeHint = showSkypeHint;
	}

	/**
	 * Stores the opt-out in the IxroniaSettings preferences, so it survives restarts, unlike
	 * setShowSkypeHint.
	 */
	public void removeSkypeHint() {
		SharedPreferences pref = getSharedPreferences(
				"IxroniaSettings", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("ShowSkypeHint", false);
		editor.commit();
	}

	/**
	 * Returns null for a null chat; otherwise returns the history from the chat's first listener,
	 * cast to ChatListener.
	 */
	private ArrayList<Message> getMessages(Chat chat) {
		ArrayList<Message> messages = null;

		if (chat != null) {
			Collection<MessageListener> listeners = chat.getListeners();
			Iterator<MessageListener> iter = listeners.iterator();

			ChatListener listener = (ChatListener) iter.next();
			messages = listener.getMessages();
		}

		return messages;
	}

	/**
	 * Searches in order, comparing the full participant address case-insensitively; the first
	 * match wins.
	 */
	public Chat chatExists(String user) {

		if (currentChats != null) {
			for (int i = 0; i < currentChats.size(); i++) {
				if (user.equalsIgnoreCase(currentChats.get(i).getParticipant())) {
					return currentChats.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * Maps the five transport names, case-insensitively, to their gateway domains. Any other name
	 * gives null, which makes registerTransport and unregisterTransport do nothing.
	 */
	String getServiceUrl(String service) {

		return (service.equalsIgnoreCase("AIM")) ? "aim.im.chatvendor.example"
				: (service.equalsIgnoreCase("MSN")) ? "msn.im.chatvendor.example"
						: (service.equalsIgnoreCase("Yahoo")) ? "yahoo.im.chatvendor.example"
								: (service.equalsIgnoreCase("GTalk")) ? "gtalk.im.chatvendor.example"
										: (service.equalsIgnoreCase("Skype")) ? "simple.im.chatvendor.example"
												: null;

	}

	/**
	 * True for packets from any gateway domain or the AIM system sender, compared
	 * case-insensitively; the Skype proxy is matched by a case-sensitive substring, so addresses
	 * that carry a resource also count.
	 */
	static boolean fromTransport(final String from) {
		return from.equalsIgnoreCase("aim.im.chatvendor.example")
				|| from.equalsIgnoreCase("aolsystemmsg@aim.im.chatvendor.example")
				|| from.equalsIgnoreCase("gtalk.im.chatvendor.example")
				|| from.equalsIgnoreCase("msn.im.chatvendor.example")
				|| from.equalsIgnoreCase("yahoo.im.chatvendor.example")
				|| from.equalsIgnoreCase("simple.im.chatvendor.example")
				|| from.contains("skypeproxy@skype.chatvendor.example")
				|| from.equalsIgnoreCase("skype.chatvendor.example");
	}

	/**
	 * Called by both the disconnect listener and the timeout: the contacts go unavailable first,
	 * then the status changes and the UI is notified.
	 */
	void skypeDisconnected() {
		presenceListener.setSkypeContactsUnavailable();
		skypeStatus = ImConsts.AccountStatus.LOGGED_OUT;
		sendUiMessage(MsgConstants.MSG_IM_SKYPE_DISCONNECTED);
	}

	/**
	 * Bound to the looper of the thread that creates the service; only MSG_IM_CONNECTION_SUCCESS is
	 * handled here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MsgConstants.MSG_IM_CONNECTION_SUCCESS:
				// Posting back to this handler means onConnect is started from the creating
				// thread's looper and not from the connect worker.
				onConnect();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

}
