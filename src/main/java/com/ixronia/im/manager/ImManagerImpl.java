/*
 * Fetches instant-messaging credentials and registered service accounts over HTTPS and keeps both
 * in memory until deleteImData clears them. Either request method calls doRequest and then
 * processResponse. processResponse scans one response body twice with plain string searches for
 * XML tags and fills both caches at once, so a successful call of either method also serves the
 * other. Any failure while requesting or parsing reaches the caller as a ServiceException.
 */
package com.ixronia.im.manager;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.exception.ServiceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ImManagerImpl implements ImManager {

	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DOMAIN = "domain";
	
	private static final String XML_START_GATEWAY = "<gateway>";
	private static final String XML_START_USERNAME = "<username>";
	private static final String XML_START_PASSWORD = "<password>";
	private static final String XML_START_DOMAIN = "<domain>";
	private static final String XML_START_TRANSPORT = "<transport>";
	private static final String XML_END_USERNAME = "</username>";
	private static final String XML_END_PASSWORD = "</password>";
	private static final String XML_END_DOMAIN = "</domain>";
	
	/**
	 * Filled by processResponse; null means no response has been processed since construction or
	 * the last deleteImData.
	 */
	private HashMap<String, String> credentials = null;
	/**
	 * Filled together with credentials from the same response body; null has the same meaning.
	 */
	private ArrayList<HashMap<String, String>> services = null;
	
	/**
	 * Goes to the server only while the account list is null, with no force option. Every
	 * exception, including a ServiceException from doRequest, is rewrapped with the same
	 * parse-failure message.
	 */
	@Override
	public ArrayList<HashMap<String, String>> requestRegisteredImAccounts(String ingressPoint, String username, String password) throws ServiceException {
		try{
			if (null == services) {
				NetworkUtils.Response r = doRequest(ingressPoint, username, password);
				processResponse(r);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("Failed to parse response");
		}
		
		return services;
	}
	
	/**
	 * An empty but non-null map from an earlier response still counts as cached, so only force
	 * triggers a new request.
	 */
	@Override
	public HashMap<String, String> requestImCredentials(String ingressPoint,
			String username, String password, boolean force)
			throws ServiceException {
		try{
			// A request is made when nothing is cached yet, or always with force true.
			if (null == credentials || force) {
				NetworkUtils.Response r = doRequest(ingressPoint, username, password);
				processResponse(r);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("Failed to parse response");
		}
		
		return credentials;
	}
	
	/**
	 * Builds the endpoint from the ingress point and appends username and password as URL-encoded
	 * query parameters. String.valueOf turns a null argument into the text null rather than
	 * failing.
	 */
	private NetworkUtils.Response doRequest(String ingressPoint, String username, String password) throws ServiceException {
		
		String url = "https://www."+ingressPoint+"/api/im2/imcredential";
		try {
			url+="?"+"username="+URLEncoder.encode(String.valueOf(username), "UTF-8");
			url+="&"+"password="+URLEncoder.encode(String.valueOf(password), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
		
		
		NetworkUtils.Response resp = null;
		// a status of -1 (unknown) is retried once, any other non-200 status fails
		for (int i = 0; i < 2; i++) {
			try {
				resp = CoreServiceLocator.getNetworkUtils().makeRequest(url, null, null, null, null);
			} catch (IOException e) {
				throw new ServiceException(e);
			}
			// A 200 on either attempt leaves the loop with that response; an IOException ends the
			// call at once without a second attempt.
			if (resp.getStatus() == 200) {
				break;
			}

			if (resp.getStatus() == -1) {
				// Example: -1 then 200 returns the second response, while -1 then -1 fails on the
				// pass where i is 1.
				if (i < 1) {
					continue;
				} else {
					throw new ServiceException("Unknown status " + resp.getStatus()
							+ " (body '" + resp.getBody() + "')");
				}
			} else {
				throw new ServiceException("Got status " + resp.getStatus()
						+ " (body '" + resp.getBody() + "')");
			}
		}
		
		return resp;
	}
	

	/**
	 * Both caches are replaced from the same body, so a later call of either request method sees
	 * this response.
	 */
	private void processResponse(NetworkUtils.Response r) {
		String body = r.getBody();
		
		credentials = retrieveCredentials (body);
		services = retrieveServices (body);
	}

	/**
	 * Runs one pass per remaining gateway tag. Each pass takes the first username and password
	 * elements in the remaining text and overwrites the same two keys, so the last pair read wins.
	 * The text is then cut after the closing password tag.
	 */
	private HashMap<String, String> retrieveCredentials(String body) {
		String b = new String(body);
		HashMap<String, String> creds = new HashMap<String, String>();
		String user, pwd;
		
		while (b.indexOf(XML_START_GATEWAY) > -1) {
			user = b.substring (b.indexOf(XML_START_USERNAME) + XML_START_USERNAME.length(), b.indexOf(XML_END_USERNAME));
			pwd = b.substring (b.indexOf(XML_START_PASSWORD) + XML_START_PASSWORD.length(), b.indexOf(XML_END_PASSWORD));
			
			creds.put(KEY_USERNAME, user);
			creds.put(KEY_PASSWORD, pwd);
			
			b = b.substring (b.indexOf(XML_END_PASSWORD) +XML_END_PASSWORD.length());
		}
		return creds;
	}

	/**
	 * Produces one map per domain element, holding domain, username and password. Only the text
	 * from the transport tag onward is searched, or the whole body when that tag is absent.
	 */
	private ArrayList<HashMap<String, String>> retrieveServices(String body) {
		String b = new String(body);
		ArrayList<HashMap<String, String>> accs = new ArrayList<HashMap<String, String>>();
		String user, pwd, domain;
		// Scratch offsets reused for each element's start and end positions.
		int pos[] = new int [4];
		
		// the service accounts follow the transport element
		pos[0] = b.indexOf(XML_START_TRANSPORT);
		if(-1<pos[0]){
			b=b.substring(pos[0]);
		}
		
		// Example: two domain, username and password groups after the transport tag give a
		// two-entry list. Each pass drops the text up to that group's closing password tag.
		while (b.indexOf(XML_START_DOMAIN) > -1) {
			pos[1] = b.indexOf(XML_START_DOMAIN) + XML_START_DOMAIN.length();
			pos[2] = b.indexOf(XML_END_DOMAIN);
			domain = b.substring (pos[1], pos[2]);
			
			pos[1] = b.indexOf(XML_END_USERNAME);
			pos[0] = b.indexOf(XML_START_USERNAME) + XML_START_USERNAME.length();
			user = b.substring (pos[0], pos[1]);
			
			pos[1] = b.indexOf(XML_END_PASSWORD);
			pos[0] = b.indexOf(XML_START_PASSWORD) + XML_START_PASSWORD.length();
			pwd = b.substring (pos[0], pos[1]);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(KEY_DOMAIN, domain);
			map.put(KEY_USERNAME, user);
			map.put(KEY_PASSWORD, pwd);
			accs.add(map);
			
			b = b.substring (b.indexOf(XML_END_PASSWORD) +XML_END_PASSWORD.length());
		}
		return accs;
		
	}

	@Override
	public void deleteImData() {
		credentials = null;
		services = null;
	}
}
