/*
 * Contract for fetching instant-messaging login details and registered service accounts from a
 * server, and for discarding whatever has been kept locally.
 */
package com.ixronia.im.manager;

import com.ixronia.common.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;

public interface ImManager {
	public void deleteImData();
	public HashMap<String, String> requestImCredentials(String ingressPoint, String username, String password, boolean force) throws ServiceException;
	public ArrayList<HashMap<String, String>> requestRegisteredImAccounts(String ingressPoint, String username, String password) throws ServiceException;
}
