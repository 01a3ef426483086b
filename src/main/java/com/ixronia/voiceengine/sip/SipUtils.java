/*
 * Supplies the shared values used to build SIP requests: the port, Max-Forwards count and
 * registration expiry for each REGISTER, the User-Agent token list drawn from the voice engine,
 * and the company URI wrapped in angle brackets.
 */
package com.ixronia.voiceengine.sip;

import com.ixronia.voiceengine.VoiceEngineFactory;

import java.util.LinkedList;
import java.util.List;

public class SipUtils {

	public static final int UDP_PORT = 5062;
	public static final int MAX_FORWARDS = 70;
	public static final int EXPIRES = 3600;

	
	/**
	 * Returns three tokens in order: the engine's company, the platform word and the application
	 * version, which RegisterEngineImpl turns into a User-Agent header.
	 */
	public static List<String> getUserAgent() {
		List<String> agentheaderlist = new LinkedList<String>();
		agentheaderlist.add(VoiceEngineFactory.getInstance().getVoiceEngine()
				.getCompany());
		agentheaderlist.add(getPlatform());
		agentheaderlist.add(getVersion());
		return agentheaderlist;
	}

	public static String getCompanyCallInfo() {
		StringBuilder companyCallInfo = new StringBuilder(VoiceEngineFactory
				.getInstance().getVoiceEngine().getCompanyURI());
		// Wraps the URI so that, for example, sip:x becomes <sip:x>.
		companyCallInfo.insert(0, "<");
		companyCallInfo.append(">");
		return companyCallInfo.substring(0);
	}

	private static String getPlatform() {

		// A java.vendor containing "android" in any case gives " android "; every other vendor
		// gives " softphone ". The padding spaces are part of the returned token.
		return System.getProperty("java.vendor").toLowerCase()
				.contains("android") ? " android " : " softphone ";
	}

	private static String getVersion() {

		return VoiceEngineFactory.getInstance().getVoiceEngine()
				.getApplicationVersion();
	}

}
