/*
 * Holds one AccountManager, taken from AccountManager.getInstance() when the class loads;
 * getAccountManager hands it out, and the package-private setter replaces it for every later
 * caller.
 */
package com.ixronia.utils;

import com.ixronia.andrd.account.AccountManager;

public class AndroidServiceLocator {
	private static AndroidServiceLocator theInstance;
	private static AccountManager accountManager;
	
		
	static {
		theInstance = null;
		accountManager = AccountManager.getInstance();
	}
	
	private AndroidServiceLocator() {				
	}
	
	public static AccountManager getAccountManager() {
		return accountManager;
	}
	
	static void setAccountManager(AccountManager m){
		accountManager = m;
	}
}
