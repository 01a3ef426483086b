package com.ixronia.voiceengine.sip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigestClientAuthenticationMethodTest {

	/** RFC 2617's example without qop: realm testrealm@host.com, nonce dcd98b..., GET /dir/index.html. */
	@Test
	public void answersTheChallengeAsRfc2617WithoutQop() throws Exception {
		DigestClientAuthenticationMethod digest = new DigestClientAuthenticationMethod();
		digest.initialize("Mufasa", "Circle Of Life", "testrealm@host.com", "dcd98b7102dd2f0e8b11d0f600bfb0c093", "GET",
				"/dir/index.html", null, null);
		assertEquals("670fd8c2df070c60b045671b8b24ff02", digest.generateResponse());
	}
}
