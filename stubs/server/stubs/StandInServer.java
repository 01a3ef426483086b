package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's own server (www.voicecarrier.example), which cannot be had here. It
 * answers the app's side of the protocol from what it is sent, with its state in memory:
 * accounts, log-in, the handset check, captchas, the terms page, credit, features and the
 * wormhole numbers of TPA calls, the presence of its accounts, and their IM credentials (for the
 * XMPP accounts it makes on the XMPP stand-in); and Twitter's XML API (twitter.com) as the app
 * uses it: timelines, posting and profile images, for the users in its settings. HTTPS on 443 with the key pair the build makes,
 * on loopback; the hosts file in stubs/ points the app's names here.
 * Run: java -cp target/classes stubs.StandInServer stubs/standin.properties target/stubs/server.p12
 */
public class StandInServer {

	static final String DOMAIN = "voicecarrier.example";

	/** An account of the app's server. */
	static class Account {
		String username, password, country, sipPassword, balance, validatedNumber, xmppPassword;
		boolean skype, online;
		long signedIn, signedOut;
	}

	final Map<String, Account> accounts = new HashMap<>();

	/** A Twitter user of the stand-in's Twitter API. */
	static class TwitterUser {
		String screenName, password, name, description, location, url;
		Set<String> follows = new TreeSet<>();
	}

	/** A status posted to the stand-in's Twitter API. */
	static class Status {
		long id, created;
		String user, text, source;
	}

	final Map<String, TwitterUser> twitterUsers = new HashMap<>();
	final java.util.List<Status> statuses = new java.util.ArrayList<>();
	final Map<String, String> captchas = new HashMap<>();
	final Set<String> countries = new TreeSet<>();
	final Set<String> unsupportedModels = new TreeSet<>();
	final Set<String> unsureModels = new TreeSet<>();
	final SecureRandom random = new SecureRandom();
	String startingBalance;
	String[] xmppRegister;
	int nextWormhole = 1;

	StandInServer(Properties settings) {
		for (String c : settings.getProperty("countries", "").split(",")) countries.add(c.trim());
		for (String m : settings.getProperty("unsupported.models", "").split(",")) unsupportedModels.add(m.trim().toLowerCase(Locale.ROOT));
		for (String m : settings.getProperty("unsure.models", "").split(",")) unsureModels.add(m.trim().toLowerCase(Locale.ROOT));
		startingBalance = settings.getProperty("starting.balance", "5.00");
		xmppRegister = settings.getProperty("xmpp.register", "").split(" ");
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("twitter.")) {
				// twitter.<screen name>=<password>|<name>|<description>|<location>|<url>|<followed, comma-separated>
				String[] f = settings.getProperty(key).split("\\|", -1);
				TwitterUser u = new TwitterUser();
				u.screenName = key.substring(8);
				u.password = f[0];
				u.name = f[1];
				u.description = f[2];
				u.location = f[3];
				u.url = f[4];
				for (String followed : f[5].split(",")) if (!followed.isEmpty()) u.follows.add(followed);
				twitterUsers.put(u.screenName, u);
			}
		}
		for (String key : new TreeSet<>(settings.stringPropertyNames())) {
			if (key.startsWith("status.")) {
				// status.<n>=<screen name>|<minutes ago>|<text>
				String[] f = settings.getProperty(key).split("\\|", 3);
				post(f[0], f[2], "web", System.currentTimeMillis() - 60000L * Long.parseLong(f[1]));
			}
		}
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("account.")) {
				// account.<username>=<password>,<country>,<balance>[,skype][,validated=<number>]
				String[] f = settings.getProperty(key).split(",");
				Account a = newAccount(key.substring(8), f[0], f[1]);
				a.balance = f[2];
				for (int i = 3; i < f.length; i++) {
					if (f[i].equals("skype")) a.skype = true;
					if (f[i].startsWith("validated=")) a.validatedNumber = f[i].substring(10);
					// sip=<SIP password>, which the SIP stand-in (stubs/sip/users.csv) knows too
					if (f[i].startsWith("sip=")) a.sipPassword = f[i].substring(4);
					// online=<minutes since sign-in> or offline=<minutes since sign-out>
					if (f[i].startsWith("online=")) {
						a.online = true;
						a.signedIn = System.currentTimeMillis() - 60000L * Long.parseLong(f[i].substring(7));
					}
					if (f[i].startsWith("offline=")) a.signedOut = System.currentTimeMillis() - 60000L * Long.parseLong(f[i].substring(8));
				}
			}
		}
	}

	synchronized Account newAccount(String username, String password, String country) {
		Account a = new Account();
		a.username = username;
		a.password = password;
		a.country = country;
		a.balance = startingBalance;
		a.sipPassword = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		accounts.put(username.toLowerCase(Locale.ROOT), a);
		return a;
	}

	synchronized Account account(String username) {
		return username == null ? null : accounts.get(username.toLowerCase(Locale.ROOT));
	}

	/** The text of the first element, CDATA unwrapped; null when it is absent. */
	static String field(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : null;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The account of a Basic authorization "principal@voicecarrier.example:password", or null. */
	Account basicAuth(HttpExchange ex, boolean md5Password) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) return null;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		if (colon < 0 || !pair.substring(0, colon).endsWith("@" + DOMAIN)) return null;
		Account a = account(pair.substring(0, colon - DOMAIN.length() - 1));
		String password = pair.substring(colon + 1);
		if (a == null || !password.equals(md5Password ? md5(a.sipPassword) : a.sipPassword)) return null;
		return a;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			log(ex.getRequestMethod() + " " + host + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
			// Requests are dispatched on path alone, whatever the method, so a GET to update.xml
			// posts a status here, unlike Twitter's API, which takes status updates only by POST.
			switch (path) {
			case "/api/rest/provisioning/usernameAvailability":
				reply(ex, 200, "<usernameAvailabilityResponse><valid>" + (account(field(body, "username")) == null)
						+ "</valid></usernameAvailabilityResponse>");
				return;
			case "/api/rest/provisioning/create":
				reply(ex, 200, create(body));
				return;
			case "/api/rest/provisioning/login":
				reply(ex, 200, login(body));
				return;
			case "/api/rest/provisioning/handsetModelSupported":
				reply(ex, 200, "<handsetModelSupportedResponse><code>" + handsetSupport(field(body, "deviceModel"))
						+ "</code></handsetModelSupportedResponse>");
				return;
			case "/api/captcha.jpg":
				captcha(ex);
				return;
			case "/about_us/legalContent.html":
				ex.getResponseHeaders().set("Content-Type", "text/html");
				reply(ex, 200, "<html><body><h1>Terms of service</h1><p>Calls are charged from your credit."
						+ " The service cannot be used for emergency calls.</p><a href=\"tos-accept:\">Accept</a></body></html>");
				return;
			case "/api/sip/creditlookup": {
				Account a = basicAuth(ex, false);
				if (a == null) { reply(ex, 401, ""); return; }
				reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><credit-response><currency>"
						+ (a.country.equals("GB") ? "GBP" : "USD") + "</currency><balance>" + a.balance + "</balance><level>"
						+ level(a.balance) + "</level></credit-response>");
				return;
			}
			case "/api/sip/userlookup": {
				Account a = basicAuth(ex, false);
				if (a == null) { reply(ex, 401, ""); return; }
				reply(ex, 200, "<userlookup-response><principal>" + a.username + "</principal><features>"
						+ (a.skype ? "im:skype" : "") + "</features></userlookup-response>");
				return;
			}
			case "/statuses/friends_timeline.xml":
			case "/statuses/public_timeline.xml":
			case "/statuses/update.xml":
				twitter(ex, path, body);
				return;
			case "/api/im2/imcredential":
				reply(ex, 200, imCredentials(ex.getRequestURI().getQuery()));
				return;
			case "/dispatcher/PresenceService/read_presence":
				reply(ex, 200, presence(body));
				return;
			case "/wormhole/api/automaticcallsvc/wormhole_allocate": {
				Account a = basicAuth(ex, true);
				if (a == null) { reply(ex, 401, ""); return; }
				reply(ex, 200, wormhole(a, field(body, "target")));
				return;
			}
			default:
				if (path.startsWith("/statuses/user_timeline/") || path.startsWith("/profile_images/")) {
					twitter(ex, path, body);
					return;
				}
				reply(ex, 404, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "");
		}
	}

	synchronized String create(String body) {
		String username = field(body, "username"), email = field(body, "email"), country = field(body, "countryCode");
		String error = null;
		if (empty(username)) error = "username_missing";
		else if (account(username) != null) error = "username_already_taken";
		else if (empty(email)) error = "email_missing";
		else if (empty(country) || !countries.contains(country)) error = "country_invalid";
		else if (empty(field(body, "handsetModel"))) error = "handset_model_missing";
		else if (!empty(field(body, "referralCode"))) {
			String answer = captchas.remove(String.valueOf(field(body, "captchaId")));
			if (answer == null || !answer.equalsIgnoreCase(String.valueOf(field(body, "captchaAttempt")))) error = "captcha_error";
		}
		if (error != null) {
			return "<createResponse><success>false</success><error><code>" + error + "</code><description>" + error
					+ "</description></error></createResponse>";
		}
		Account a = newAccount(username, String.valueOf(field(body, "password")), country);
		return "<createResponse><success>true</success></createResponse>";
	}

	String login(String body) {
		String username = field(body, "username"), password = field(body, "password");
		String error = null;
		Account a = account(username);
		if (empty(username)) error = "username_missing";
		else if (empty(password)) error = "password_missing";
		else if (empty(field(body, "handsetModel"))) error = "handset_model_missing";
		else if (a == null || !a.password.equals(password)) error = "credentials_incorrect";
		if (error != null) {
			return "<loginResponse><success>false</success><error><code>" + error + "</code></error></loginResponse>";
		}
		a.online = true;
		a.signedIn = System.currentTimeMillis();
		return "<loginResponse><success>true</success><principal>" + escape(a.username) + "</principal><domain>" + DOMAIN
				+ "</domain><password>" + a.sipPassword + "</password></loginResponse>";
	}

	/**
	 * The presence of each tel: presentity asked about: an account found by username or phone
	 * number is online since its last log-in, or a subscriber since its last sign-out; any
	 * other number is unknown.
	 */
	synchronized String presence(String body) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzzzz", Locale.ENGLISH);
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		StringBuilder out = new StringBuilder("<read_presence_response><presentitys>");
		Matcher m = Pattern.compile("<uri>tel:([^<]*)</uri>").matcher(body);
		while (m.find()) {
			Account a = account(m.group(1));
			for (Account each : accounts.values()) {
				if (m.group(1).equals(each.validatedNumber)) a = each;
			}
			out.append("<presentity><uri>tel:").append(m.group(1)).append("</uri><status>")
					.append(a == null ? "unknown" : a.online ? "online" : "subscriber").append("</status><current_system_date>")
					.append(format.format(new java.util.Date())).append("</current_system_date><last_signed_in_date>")
					.append(format.format(new java.util.Date(a == null ? 0 : a.signedIn))).append("</last_signed_in_date><last_signed_out_date>")
					.append(format.format(new java.util.Date(a == null ? 0 : a.signedOut))).append("</last_signed_out_date></presentity>");
		}
		return out.append("</presentitys></read_presence_response>").toString();
	}

	/**
	 * The XMPP account of the app account named by username (its SIP id) and password (the MD5
	 * of its SIP password): made on the XMPP server at the first request, the same afterwards.
	 */
	String imCredentials(String query) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String pair : String.valueOf(query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String sipId = String.valueOf(params.get("username"));
		Account a = sipId.endsWith("@" + DOMAIN) ? account(sipId.substring(0, sipId.length() - DOMAIN.length() - 1)) : null;
		if (a == null || !md5(a.sipPassword).equals(params.get("password"))) {
			return "<imcredential><error>credentials_incorrect</error></imcredential>";
		}
		synchronized (a) {
			if (a.xmppPassword == null) {
				String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
				String[] command = java.util.Arrays.copyOf(xmppRegister, xmppRegister.length + 3);
				command[xmppRegister.length] = a.username;
				command[xmppRegister.length + 1] = "im.chatvendor.example";
				command[xmppRegister.length + 2] = password;
				Process register = new ProcessBuilder(command).inheritIO().start();
				if (register.waitFor() != 0) {
					throw new IOException("XMPP account not made for " + a.username);
				}
				a.xmppPassword = password;
			}
		}
		return "<imcredential><gateway><username>" + a.username + "</username><password>" + a.xmppPassword
				+ "</password></gateway><transport></transport></imcredential>";
	}

	synchronized Status post(String user, String text, String source, long created) {
		Status st = new Status();
		st.id = 5000 + statuses.size();
		st.user = user;
		st.text = text;
		st.source = source;
		st.created = created;
		statuses.add(0, st);
		return st;
	}

	/** The Twitter user of a Basic authorization, or null. */
	TwitterUser twitterAuth(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) return null;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		TwitterUser u = twitterUsers.get(pair.substring(0, Math.max(0, pair.indexOf(':'))));
		return u != null && u.password.equals(pair.substring(pair.indexOf(':') + 1)) ? u : null;
	}

	/** Twitter's XML API as the app uses it: timelines, posting, and profile images. */
	void twitter(HttpExchange ex, String path, String body) throws Exception {
		if (path.startsWith("/profile_images/")) {
			String user = path.substring(16, path.lastIndexOf('.'));
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.getHSBColor((user.hashCode() & 255) / 255f, 0.6f, 0.8f));
			g.fillOval(0, 0, 48, 48);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			ex.getResponseHeaders().set("Content-Type", "image/png");
			reply(ex, 200, png.toByteArray());
			return;
		}
		if (path.equals("/statuses/public_timeline.xml")) {
			reply(ex, 200, statusesXml(null));
			return;
		}
		TwitterUser me = twitterAuth(ex);
		if (me == null) {
			reply(ex, 401, "");
			return;
		}
		if (path.equals("/statuses/update.xml")) {
			// Text of any length is posted, unlike Twitter, which limits a status to 140
			// characters.
			String text = "";
			for (String pair : body.split("&")) {
				if (pair.startsWith("status=")) text = java.net.URLDecoder.decode(pair.substring(7), "UTF-8");
			}
			Status st = post(me.screenName, text, "<a href=\"http://www.app-vendor.example/\">" + String.valueOf(
					ex.getRequestHeaders().getFirst("X-Twitter-Client")) + "</a>", System.currentTimeMillis());
			reply(ex, 200, statusXml(st));
			return;
		}
		if (path.equals("/statuses/friends_timeline.xml")) {
			Set<String> users = new TreeSet<>(me.follows);
			users.add(me.screenName);
			reply(ex, 200, statusesXml(users));
			return;
		}
		String name = path.substring("/statuses/user_timeline/".length(), path.length() - 4);
		reply(ex, 200, statusesXml(java.util.Collections.singleton(name)));
	}

	/** The newest 20 statuses of these users (all users for null), newest first. */
	synchronized String statusesXml(Set<String> users) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><statuses type=\"array\">");
		int count = 0;
		for (Status st : statuses) {
			if ((users == null || users.contains(st.user)) && count++ < 20) out.append(statusXml(st));
		}
		return out.append("</statuses>").toString();
	}

	String statusXml(Status st) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss '+0000' yyyy", Locale.ENGLISH);
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		TwitterUser u = twitterUsers.get(st.user);
		return "<status><created_at>" + format.format(new java.util.Date(st.created)) + "</created_at><id>" + st.id
				+ "</id><text>" + xml(st.text) + "</text><source>" + xml(st.source) + "</source><user><name>" + xml(u.name)
				+ "</name><screen_name>" + u.screenName + "</screen_name><location>" + xml(u.location) + "</location><description>"
				+ xml(u.description) + "</description><profile_image_url>https://twitter.com/profile_images/" + u.screenName
				+ ".png</profile_image_url><url>" + xml(u.url) + "</url><followers_count>" + followers(u.screenName)
				+ "</followers_count></user></status>";
	}

	int followers(String screenName) {
		int n = 0;
		for (TwitterUser u : twitterUsers.values()) if (u.follows.contains(screenName)) n++;
		return n;
	}

	static String xml(String s) {
		return escape(s).replace("\"", "&quot;");
	}

	String handsetSupport(String model) {
		String m = String.valueOf(model).trim().toLowerCase(Locale.ROOT);
		return unsupportedModels.contains(m) ? "Unsupported" : unsureModels.contains(m) ? "Unsure" : "Supported";
	}

	static String level(String balance) {
		double b = Double.parseDouble(balance);
		return b < 1 ? "red" : b < 3 ? "amber" : "green";
	}

	/** A dial-in number of the pool for the target, or 408 for an account without a validated phone. */
	synchronized String wormhole(Account a, String target) {
		if (a.validatedNumber == null) {
			return "<wormhole_allocate_response><code>408</code></wormhole_allocate_response>";
		}
		String number = String.format("+4487000%05d", nextWormhole++);
		log("wormhole " + number + " -> " + target + " for " + a.username);
		return "<wormhole_allocate_response><code>200</code><wormhole>" + number + "</wormhole></wormhole_allocate_response>";
	}

	void captcha(HttpExchange ex) throws IOException {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < 5; i++) answer.append(alphabet.charAt(random.nextInt(alphabet.length())));
		String id = Integer.toString(random.nextInt(1 << 30));
		synchronized (this) {
			captchas.put(id, answer.toString());
		}
		log("captcha " + id + " " + answer);
		BufferedImage image = new BufferedImage(140, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 140, 44);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		g.drawString(answer.toString(), 12, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ex.getResponseHeaders().set("X-Ixronia-Captcha-Id", id);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		reply(ex, 200, png.toByteArray());
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		StandInServer server = new StandInServer(settings);
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", server::handle);
		https.start();
		log("stand-in server ready");
	}
}
