/*
 * Unit tests for CreditManagerImpl. Before each test a fresh EasyMock NetworkUtils is swapped into
 * CoreServiceLocator. Each test records the exact makeRequest call it expects, switches the mock
 * to replay and then calls the manager. The shared classUnderTest is fetched once, which works
 * because the manager looks up NetworkUtils from the locator on every request.
 */
package com.ixronia.credit.manager;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.NetworkUtilsImpl;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.credit.data.CreditBalance;

import java.io.IOException;

import junit.framework.TestCase;

import org.junit.Test;

public class CreditManagerImplTest extends TestCase {
	private static final String MOCK_DOMAIN = "blah.example";
	private static final String SUCCESS_RESPONSE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><credit-response><currency>GBP</currency><balance>2.13</balance><level>amber</level></credit-response>";
	private static final String API_CALL = MOCK_DOMAIN + "/api/sip/creditlookup";	
	
	private static NetworkUtilsImpl utils;
	private static NetworkUtils mockNetworkUtils;
	private static NetworkUtils.Response creditBalanceResponse;
	private static CreditManager classUnderTest = CoreServiceLocator.getCreditManager();

	protected void setUp() throws Exception {
		utils = new NetworkUtilsImpl(); // outer instance for the inner Response class
		mockNetworkUtils = createMock(NetworkUtils.class);
		CoreServiceLocator.setNetworkUtils(mockNetworkUtils);
		creditBalanceResponse = utils.new Response();
	}

	@Test 
	public void testCanParseSuccessResponse() {
		creditBalanceResponse.setBody(SUCCESS_RESPONSE);
		creditBalanceResponse.setStatus(200);
		
		try {
			mockNetworkUtils.makeRequest("https://" + API_CALL, null, null, "username", "password");
			expectLastCall().andReturn(creditBalanceResponse);
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
		
		// Until replay, calls on the mock only record expectations.
		replay(mockNetworkUtils);
		try {
			CreditBalance cb = classUnderTest.requestCreditBalance(MOCK_DOMAIN, "username", "password");
			// These values come straight from the tags in SUCCESS_RESPONSE.
			assertEquals("amber", cb.getLevel());
			assertEquals("2.13", cb.getBalance());
			assertEquals("GBP", cb.getCurrency());
		} catch (ServiceException e) {
			e.printStackTrace();
			fail(e.getMessage());
		}	
	}
	
	@Test
	public void testCanParseUnauthenticatedResponse() {
		creditBalanceResponse.setBody("");
		creditBalanceResponse.setStatus(401);
		
		try {
			mockNetworkUtils.makeRequest("https://" + API_CALL, null, null, "username", "password");
			// The mock throws IOException instead of returning the 401 response; the manager tries
			// four times, and the test passes only if that reaches the caller as ServiceException.
			expectLastCall().andThrow(new IOException()).times(4);
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
		
		replay(mockNetworkUtils);
		boolean exception = false;
		try {
			classUnderTest.requestCreditBalance(MOCK_DOMAIN, "username", "password");
		} catch (ServiceException e) {
			exception = true;
		}
		// A normal return from the manager fails the test.
		if(!exception){fail("Exception expected");}
	}
}
