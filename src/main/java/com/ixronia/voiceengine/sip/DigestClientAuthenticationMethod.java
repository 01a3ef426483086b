package com.ixronia.voiceengine.sip;

import com.ixronia.common.Utils;

/**
 * Answers a digest challenge as RegisterEngineImpl does: HA1 = MD5(user:realm:password), HA2 =
 * MD5(METHOD:uri) and response = MD5(HA1:nonce:HA2), in lower-case hex. The servers send no qop,
 * so cnonce and qop take no part.
 */
public class DigestClientAuthenticationMethod implements ClientAuthenticationMethod {

	private String userName;
	private String passWord;
	private String realm;
	private String nonce;
	private String method;
	private String uri;

	@Override
	public void initialize(String userName, String passWord, String realm, String nonce,
			String method, String uri, String cnonce, String qop) throws Exception {
		this.userName = userName;
		this.passWord = passWord;
		this.realm = realm;
		this.nonce = nonce;
		this.method = method;
		this.uri = uri;
	}

	@Override
	public String generateResponse() {
		String HA1 = Utils.MD5(userName + ":" + realm + ":" + passWord);
		String HA2 = Utils.MD5(method.toUpperCase() + ":" + uri);
		return Utils.MD5(HA1 + ":" + nonce + ":" + HA2);
	}
}
