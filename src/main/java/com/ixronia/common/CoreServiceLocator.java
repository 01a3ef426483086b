/*
 * Keeps a static, process-wide registry of shared services that callers reach through static
 * getters. Network, credit, text and IM services start as their default implementations, while the
 * provisioning screen factory and name-value XML parser start as null. Each setter overwrites the
 * single static field, so every later getter call anywhere returns the replacement. Code that
 * needs the factory or parser must call their setters before it reads them.
 */
package com.ixronia.common;

import com.ixronia.common.xml.NameValueXmlParser;
import com.ixronia.credit.manager.CreditManager;
import com.ixronia.credit.manager.CreditManagerImpl;
import com.ixronia.im.manager.ImManager;
import com.ixronia.im.manager.ImManagerImpl;
import com.ixronia.provision.ProvisioningScreenFactory;

public class CoreServiceLocator {

	private static CoreServiceLocator theInstance;
	
	private static NetworkUtils networkUtils = new NetworkUtilsImpl();
	private static CreditManager creditManager = new CreditManagerImpl();
	private static TextUtils textUtils = new TextUtilsImpl();
	private static ImManager imManager = new ImManagerImpl();
	/**
	 * Stays null until setProvisioningScreenFactory runs, so an early getter call returns null.
	 */
	private static ProvisioningScreenFactory provisioningScreenFactory;
	/**
	 * Has no default implementation, unlike the four fields above, so setNameValueXmlParser must
	 * run before getNameValueXmlParser is used.
	 */
	private static NameValueXmlParser nameValueXmlParser;
	
	/**
	 * Private, so the class is never instantiated and all access goes through the static members.
	 */
	private CoreServiceLocator(){
		
	}
	
	public static NetworkUtils getNetworkUtils() {
		return networkUtils;
	}
	/**
	 * Replaces the instance for all callers, including those that already used the default
	 * NetworkUtilsImpl.
	 */
	public static void setNetworkUtils(NetworkUtils networkUtils) {
		CoreServiceLocator.networkUtils = networkUtils;
	}
	public static TextUtils getTextUtils() {
		return textUtils;
	}
	public static void setTextUtils(TextUtils textUtils) {
		CoreServiceLocator.textUtils = textUtils;
	}
	
	public static CreditManager getCreditManager() {
		return creditManager;
	}
	
	public static ImManager getImManager() {
		return imManager;
	}
	
	public static void setCreditManager(CreditManager manager) {
    creditManager = manager;
  }

	public static void setImManager(ImManager manager) {
	  imManager = manager;
	}
    
  public static ProvisioningScreenFactory getProvisioningScreenFactory() {
    return provisioningScreenFactory;
  }

  public static void setProvisioningScreenFactory(
      ProvisioningScreenFactory provisioningScreenFactory) {
    CoreServiceLocator.provisioningScreenFactory = provisioningScreenFactory;
  }

  public static NameValueXmlParser getNameValueXmlParser() {
    return nameValueXmlParser;
  }

  public static void setNameValueXmlParser(
      NameValueXmlParser nvXmlParser) {
    nameValueXmlParser = nvXmlParser;
  }
    
}
