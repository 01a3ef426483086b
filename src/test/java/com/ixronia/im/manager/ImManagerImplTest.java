/*
 * Feeds ImManagerImpl canned replies through an EasyMock NetworkUtils set on CoreServiceLocator,
 * so its XML parsing runs without a network. Each test clears stored IM data with deleteImData,
 * then counts the requests the manager makes through the mock's expectations: one reply serves
 * both credentials and transports, and a forced request asks again. A transport's fields are read
 * in the order domain, username, password, each domain starting a new entry.
 */
package com.ixronia.im.manager;

import static org.easymock.EasyMock.anyString;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.isNull;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.NetworkUtilsImpl;
import com.ixronia.common.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/** The IM-credential reply: the gateway's credentials and the registered network accounts. */
public class ImManagerImplTest {

	@Test
	public void readsGatewayCredentialsAndTransportsFromOneReply() throws Exception {
		// Response is an inner class, so it needs an enclosing NetworkUtilsImpl.
		NetworkUtils.Response reply = new NetworkUtilsImpl().new Response();
		reply.setStatus(200);
		reply.setBody("<r><gateway><username>alice</username><password>x1</password></gateway><transport>"
				+ "<domain>msn</domain><username>a@example.net</username><password>m</password>"
				+ "<domain>simple</domain><username>alice.s</username><password>s</password></transport></r>");
		NetworkUtils network = createMock(NetworkUtils.class);
		// The expected URL has the username URL-encoded, @ as %40, and the password as given; the
		// other four arguments must be null, and once() makes any second request fail the mock.
		expect(network.makeRequest(eq("https://www.chatvendor.example/api/im2/imcredential?username=alice%40voicecarrier.example&password=md5"),
				isNull(), isNull(), isNull(), isNull())).andReturn(reply).once();
		replay(network);
		CoreServiceLocator.setNetworkUtils(network);
		ImManagerImpl im = new ImManagerImpl();
		// Clears data stored by earlier tests, so the first request goes to the network.
		im.deleteImData();
		HashMap<String, String> creds = im.requestImCredentials("chatvendor.example", "alice@voicecarrier.example", "md5", false);
		assertEquals("alice", creds.get("username"));
		assertEquals("x1", creds.get("password"));
		// The same reply filled the transports: no second request.
		ArrayList<HashMap<String, String>> transports = im.requestRegisteredImAccounts("chatvendor.example", "alice@voicecarrier.example", "md5");
		assertEquals(2, transports.size());
		assertEquals("msn", transports.get(0).get("domain"));
		assertEquals("alice.s", transports.get(1).get("username"));
	}

	@Test
	public void forcedRequestFetchesAgainAndAnUnknownStatusFails() throws Exception {
		NetworkUtils network = createMock(NetworkUtils.class);
		// times(2) applies to the last reply only: 200 with x1, 200 with x2, then -1 twice, four
		// calls in all.
		expect(network.makeRequest(anyString(), isNull(), isNull(), isNull(), isNull()))
				.andReturn(reply(200, "x1")).andReturn(reply(200, "x2")).andReturn(reply(-1, "x3")).times(2);
		replay(network);
		CoreServiceLocator.setNetworkUtils(network);
		ImManagerImpl im = new ImManagerImpl();
		im.deleteImData();
		// Not forced and with nothing stored, the first reply is read.
		assertEquals("x1", im.requestImCredentials("chatvendor.example", "alice", "md5", false).get("password"));
		// Forced: fetched again though credentials are stored.
		assertEquals("x2", im.requestImCredentials("chatvendor.example", "alice", "md5", true).get("password"));
		try {
			// The mock offers the -1 reply twice, so the manager may ask once more before it must
			// throw ServiceException.
			im.requestImCredentials("chatvendor.example", "alice", "md5", true);
			fail("two unknown statuses");
		} catch (ServiceException e) {
		}
	}

	/**
	 * The body holds only the gateway part, with no transport element.
	 */
	static NetworkUtils.Response reply(int status, String password) {
		NetworkUtils.Response reply = new NetworkUtilsImpl().new Response();
		reply.setStatus(status);
		reply.setBody("<r><gateway><username>alice</username><password>" + password + "</password></gateway></r>");
		return reply;
	}
}
