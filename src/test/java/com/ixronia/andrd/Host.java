package com.ixronia.andrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.ixronia.andrd.ui.LaunchActivity;

/**
 * The host's part shared by the tests and the start: starts the stand-ins, waits for what the
 * app starts on its own threads, and writes what a screen shows to target/screens.
 */
public class Host {

	private static final File SERVER_LOG = new File("target/stubs/server.log");

	/**
	 * Starts stubs.StandInServer as its own process unless one already listens on 443; it stays
	 * for the life of this JVM.
	 */
	public static synchronized void startServer() throws Exception {
		if (listening(443)) {
			return;
		}
		File prosodyData = new File("target/stubs/prosody");
		prosodyData.mkdirs();
		Process server = startProcess("server", java.util.Map.of("PROSODY_DATA", prosodyData.getAbsolutePath()), "java",
				"-Djava.awt.headless=true", "-cp", "target/test-classes", "stubs.StandInServer", "stubs/standin.properties",
				"target/stubs/server.p12");
		long end = System.currentTimeMillis() + 20000;
		while (!new String(Files.readAllBytes(SERVER_LOG.toPath())).contains("ready")) {
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("stand-in server did not start: " + new String(Files.readAllBytes(SERVER_LOG.toPath())));
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Logs in as a user would: the app launched unprovisioned, its first screen's log-in choice,
	 * then the log-in screen, so the account's SIP credentials come from the stand-in.
	 */
	public static void logIn(String username, String password) throws Exception {
		startServer();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("IxroniaSettings", android.content.Context.MODE_PRIVATE).edit().clear().commit();
		Activity begin = org.robolectric.Robolectric.buildActivity(com.ixronia.andrd.provisioning.ui.ProvisioningBegin.class,
				nextStarted(launch(), 5000)).setup().get();
		begin.findViewById(R.id.login_btn).performClick();
		Activity login = org.robolectric.Robolectric.buildActivity(com.ixronia.andrd.provisioning.ui.ProvisioningLogIn.class,
				nextStartedNow(begin)).setup().get();
		((TextView) login.findViewById(R.id.username)).setText(username);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		if (!await(() -> com.ixronia.andrd.account.AccountManager.getInstance().isProvisioned(), 15000)) {
			throw new IllegalStateException("log-in failed for " + username);
		}
		nextStarted(login, 5000);
	}

	/** Starts a stand-in process for the life of this JVM, its output in target/stubs/name.log. */
	static Process startProcess(String name, java.util.Map<String, String> env, String... command) throws IOException {
		new File("target/stubs").mkdirs();
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/stubs/" + name + ".log"));
		builder.environment().putAll(env);
		Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		return process;
	}

	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts prosody, the XMPP stand-in (stubs/prosody), unless 5222 is taken already. */
	public static synchronized void startXmpp() throws Exception {
		if (listening(5222)) {
			return;
		}
		File data = new File("target/stubs/prosody");
		data.mkdirs();
		Process prosody = startProcess("prosody", java.util.Map.of("PROSODY_DATA", data.getAbsolutePath()),
				"prosody", "--config", "stubs/prosody/prosody.cfg.lua", "-F");
		long end = System.currentTimeMillis() + 20000;
		while (!listening(5222)) {
			if (!prosody.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("prosody did not start");
			}
			Thread.sleep(100);
		}
	}

	/** Makes an XMPP account on the XMPP stand-in, as its administrator would. */
	public static void xmppAccount(String user, String password) throws Exception {
		startXmpp();
		ProcessBuilder builder = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua", "register",
				user, "im.chatvendor.example", password).inheritIO();
		builder.environment().put("PROSODY_DATA", new File("target/stubs/prosody").getAbsolutePath());
		Process register = builder.start();
		if (register.waitFor() != 0) {
			throw new IllegalStateException("prosodyctl register " + user);
		}
	}

	private static Process sipp;

	private static int sippExpires;

	/** Starts sipp as the SIP service (stubs/sip/voipservice.xml) on 127.0.0.2:5062. */
	public static void startSip() throws Exception {
		startSip(3600);
	}

	/** The SIP service granting registrations for this many seconds. */
	public static synchronized void startSip(int expires) throws Exception {
		startXmpp();
		if (sipp != null && sipp.isAlive() && sippExpires != expires) {
			sipp.destroy();
			sipp.waitFor();
		}
		if (sipp == null || !sipp.isAlive()) {
			sippExpires = expires;
			sipp = startProcess("sipp", java.util.Map.of(), "sipp", "-sf", "stubs/sip/voipservice.xml", "-i", "127.0.0.2",
					"-p", "5062", "-mi", "127.0.0.2", "-mp", "6000", "-rtp_echo", "-inf", "stubs/sip/users.csv",
					"-infindex", "users.csv", "0", "-key", "expires", "" + expires, "-trace_msg", "-message_file",
					"target/stubs/sipp-messages.log");
			Thread.sleep(1000);
		}
	}

	/** sipp as a caller (stubs/sip/caller.xml) placing one call to the app. */
	public static Process callApp() throws Exception {
		return startProcess("caller", java.util.Map.of(), "sipp", "-sf", "stubs/sip/caller.xml", "127.0.0.1:5062",
				"-i", "127.0.0.3", "-p", "5070", "-mi", "127.0.0.3", "-mp", "6002", "-rtp_echo", "-m", "1",
				"-trace_msg", "-message_file", "target/stubs/caller-messages.log");
	}

	/** The SIP messages sipp has seen and sent so far. */
	public static String sipMessages() throws IOException {
		File log = new File("target/stubs/sipp-messages.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}

	/**
	 * The peer a UDP socket on this local port is connected to, as "ip:port", from the kernel's
	 * table; the app's RTP socket connects to the first address it receives from.
	 */
	public static String udpPeer(int localPort) throws IOException {
		java.util.List<String> lines = new java.util.ArrayList<>(Files.readAllLines(new File("/proc/net/udp").toPath()));
		lines.addAll(Files.readAllLines(new File("/proc/net/udp6").toPath()));
		for (String line : lines) {
			String[] f = line.trim().split("\\s+");
			if (f[2].indexOf(':') < 8) {
				continue;
			}
			String remote = f[2].substring(f[2].indexOf(':') - 8);
			if (f[1].endsWith(String.format(":%04X", localPort)) && !remote.startsWith("00000000")) {
				long ip = Long.parseLong(remote.substring(0, 8), 16);
				return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255) + ":"
						+ Integer.parseInt(remote.substring(9), 16);
			}
		}
		return null;
	}

	public static ServiceController<com.ixronia.andrd.voip.manager.VoIPService> voipService;

	/**
	 * The host's part when WiFi comes or goes: the connectivity service reports WiFi, with its
	 * type name, and sends the connectivity broadcast. When the app then binds VoIPService, the
	 * service is created as the phone would create it, before the binding is delivered.
	 */
	public static void wifi(boolean up) throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		if (up) {
			voipService = org.robolectric.Robolectric.buildService(com.ixronia.andrd.voip.manager.VoIPService.class);
			shadowOf(app).setComponentNameAndServiceForBindService(
					new android.content.ComponentName(app, com.ixronia.andrd.voip.manager.VoIPService.class),
					voipService.get().onBind(null));
		}
		int bound = shadowOf(app).getBoundServiceConnections().size();
		network(up);
		org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
		while (up && shadowOf(app).getBoundServiceConnections().size() == bound && !main.isIdle()) {
			main.runOneTask();
		}
		if (up) {
			voipService.create();
		}
		ShadowLooper.idleMainLooper();
		if (!up) {
			// The system destroys the service the app unbound and stopped.
			runServices();
		}
	}

	/**
	 * The phone's networks, with their type names: WiFi up or down, no mobile data; the change
	 * is broadcast and stays sticky, as on a phone.
	 */
	static void network(boolean wifiUp) throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = networkInfo(android.net.ConnectivityManager.TYPE_WIFI, "WIFI", wifiUp);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, networkInfo(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		shadowOf(cm).setActiveNetworkInfo(wifiUp ? wifi : null);
		app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A network as the phone reports it, with its type name. */
	static android.net.NetworkInfo networkInfo(int type, String name, boolean connected) throws Exception {
		android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
		java.lang.reflect.Field typeName = android.net.NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(info, name);
		return info;
	}

	/** Whether the app's connection to VoIPService is bound, as the phone knows it. */
	static boolean voipBound() throws Exception {
		java.lang.reflect.Field connection = com.ixronia.andrd.voip.manager.VoIPFactory.class.getDeclaredField("connection");
		connection.setAccessible(true);
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection.get(null));
	}

	/** The app's running services, in the order the app started them. */
	static final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();

	/**
	 * Launches the app from LaunchActivity as the phone does, with the host's part: java.vendor
	 * as on Android, and the services the app starts run by runServices. A new app process: the
	 * services and connection listener of an earlier test's app end with it.
	 */
	public static Activity launch() throws Exception {
		System.setProperty("java.vendor", "The Android Project");
		java.util.List<ServiceController<? extends Service>> earlier = new java.util.ArrayList<>(services.values());
		java.util.Collections.reverse(earlier);
		for (ServiceController<? extends Service> service : earlier) {
			service.destroy();
		}
		services.clear();
		// The phone keeps the last connectivity broadcast sticky; the app's receiver relies on it.
		network(false);
		for (String name : new String[] { "self", "connController" }) {
			java.lang.reflect.Field f = com.ixronia.andrd.voip.manager.ConnectionListener.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Activity launch = org.robolectric.Robolectric.buildActivity(LaunchActivity.class).setup().get();
		runServices();
		return launch;
	}

	/** Launches the app and returns the screen it opens after its splash. */
	public static Intent startApp() throws Exception {
		return nextStarted(launch(), 5000);
	}

	/**
	 * The phone's part in the app's service requests: the services the app started are created in
	 * the order asked, each binder handed to bindService before any is created (a bind that does
	 * not create a service connects once it runs); the services it stopped are destroyed.
	 */
	public static void runServices() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		boolean changed = true;
		while (changed) {
			changed = false;
			java.util.List<ServiceController<? extends Service>> asked = new java.util.ArrayList<>();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// The shadow lists binds with starts: VoIPService, which the app only binds, runs from wifi.
				if (!services.containsKey(type) && type != com.ixronia.andrd.voip.manager.VoIPService.class) {
					ServiceController<? extends Service> service = org.robolectric.Robolectric.buildService(type, intent);
					shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
					services.put(type, service);
					asked.add(service);
				}
			}
			for (ServiceController<? extends Service> service : asked) {
				service.create();
				changed = true;
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = services.remove(type);
				if (service == null && type == com.ixronia.andrd.voip.manager.VoIPService.class && !voipBound()) {
					// VoIPService, created when the app bound it, ends once stopped and unbound.
					service = voipService;
					voipService = null;
				}
				if (service != null) {
					service.destroy();
					changed = true;
				}
			}
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * The phone as CallManager sees it: the telephony manager it listens to, which stays the
	 * first one it got, so call states and network countries are set there.
	 */
	public static org.robolectric.shadows.ShadowTelephonyManager phone() throws Exception {
		Object calls = com.ixronia.andrd.call.CallManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		java.lang.reflect.Field tm = calls.getClass().getDeclaredField("mTelephonyManager");
		tm.setAccessible(true);
		return shadowOf((android.telephony.TelephonyManager) tm.get(calls));
	}

	/** The answer of the last captcha the stand-in drew, as its log tells. */
	public static String lastCaptchaAnswer() throws IOException {
		Matcher m = Pattern.compile("captcha \\d+ (\\w+)").matcher(new String(Files.readAllBytes(SERVER_LOG.toPath())));
		String answer = null;
		while (m.find()) {
			answer = m.group(1);
		}
		return answer;
	}

	/** The activity the app starts next, waiting up to timeoutMillis for a timer thread. */
	public static android.content.Intent nextStarted(Activity from, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		android.content.Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// The main looper's clock moves with the real one, so delayed messages come due.
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		return intent;
	}

	/** The activity the app has just started, after the main looper ran what was posted. */
	public static android.content.Intent nextStartedNow(Activity from) {
		ShadowLooper.idleMainLooper();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds, for at most timeoutMillis. */
	public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
			// The main looper's clock moves with the real one, so delayed messages come due.
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		return true;
	}

	/** Taps the keypad key that shows the label, as a user finds it. */
	public static void tapKey(Activity screen, String label) {
		// A user waits for the keypad to slide in.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			View key = ((ViewGroup) view.getParent()).getChildAt(0);
			if (key instanceof android.widget.ImageButton && label.equals(((TextView) view).getText().toString())) {
				key.performClick();
				return;
			}
		}
		throw new AssertionError("no key shows " + label);
	}

	/** The visible text of the screen, one view a line, indented by depth. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		text(view, 0, out);
		return out.toString();
	}

	private static void text(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				text(group.getChildAt(i), depth + 1, out);
			}
		}
	}

	/** Writes target/screens/name.txt and name.png for the activity's window. */
	public static String dump(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		File dir = new File("target/screens");
		dir.mkdirs();
		String text = activity.getClass().getSimpleName() + "\n" + text(root);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			out.write(text.getBytes("UTF-8"));
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return text;
	}
}
