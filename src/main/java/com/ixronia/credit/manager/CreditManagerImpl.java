/*
 * Looks up an account's credit balance over HTTPS, retrying the request, then pulls currency,
 * balance and level out of the XML reply by plain text search. Each failure reaches the caller as
 * ServiceException.
 */
package com.ixronia.credit.manager;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.credit.data.CreditBalance;

import java.io.IOException;

public class CreditManagerImpl implements CreditManager{

    private static final String XML_START_CURRENCY = "<currency>";
    private static final String XML_END_CURRENCY = "</currency>";
    private static final String XML_START_BALANCE = "<balance>";
    private static final String XML_END_BALANCE = "</balance>";
    private static final String XML_START_LEVEL = "<level>";
    private static final String XML_END_LEVEL = "</level>";

    @Override
    public CreditBalance requestCreditBalance(final String domain,
	    final String username, final String password)
	    throws ServiceException {
		NetworkUtils.Response response = null;
		String urlStr = "https://" + domain + "/api/sip/creditlookup";
	
	
		// Up to 4 attempts; only the last failure is reported
		int i = 0;
		// A non-200 status or IOException on attempts 0 to 2 retries at once, with no delay; on
		// attempt 3 it throws, so leaving the loop means response holds a 200 reply. Example:
		// failures on attempts 0 and 1 and a 200 on attempt 2 break out with that response.
		while (i < 4) {
		    try {
		    	response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr, null, null, username, password);
	
		    	if (response.getStatus() == 200) {
		    		break;
		    	}
		    	else if (response.getStatus() != -1) {
		    		// Unexpected status other than -1
		    		if (i >= 3) {
		    			throw new ServiceException("Got status "
		    					+ response.getStatus() + " (body '" + response.getBody() + "')");
		    		}
		    	}
		    	else {
		    		// Status -1 gets its own message text but is retried like any other non-200
		    		// status.
		    		if (i >= 3) {
		    			throw new ServiceException("Unknown status "
		    					+ response.getStatus() + " (body '" + response.getBody() + "')");
		    		}
		    	}
		    }
		    catch (IOException e) {
		    	if (i >= 3) {
		    		throw new ServiceException(e);
		    	}
		    }
	
		    ++i;
		}

		String body = response.getBody();
		try {
		    // Each value is the text between the first opening and the first closing tag; a
		    // missing tag makes indexOf return -1 and substring throw, which becomes
		    // ServiceException with the body.
		    String currency = body.substring(body.indexOf(XML_START_CURRENCY)
			    + XML_START_CURRENCY.length(), body
			    .indexOf(XML_END_CURRENCY));
		    String balance = body.substring(body.indexOf(XML_START_BALANCE)
			    + XML_START_BALANCE.length(), body
			    .indexOf(XML_END_BALANCE));
		    String level = body.substring(body.indexOf(XML_START_LEVEL)
			    + XML_START_LEVEL.length(), body.indexOf(XML_END_LEVEL));
	
		    return new CreditBalance(balance, currency, level);
	
		} catch (IndexOutOfBoundsException e) {
		    throw new ServiceException("Failed to parse response '" + body + "'");
		}
    }
}
