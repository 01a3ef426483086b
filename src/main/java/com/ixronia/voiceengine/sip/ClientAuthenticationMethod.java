package com.ixronia.voiceengine.sip;

/**
 * This interface is implemented by the classes that can respond to client
 * authentication challenges (calculate the response fields).
 */
public interface ClientAuthenticationMethod {

    /*
     * Creates the response string based on a WwwAuthenticateHeader header and
     * customer credentials.
     */
    String generateResponse();

    /*
     * Initialize the ClientAuthenticationMethod with the user credentials and the received WwwAuthenticateHeader header.
     */
    void initialize(String userName, String passWord, String realm, String nonce, String method, String uri, String cnonce, String qop) throws Exception;

}
