package com.ixronia.common;

import java.io.IOException;
import java.util.Map;

public interface NetworkUtils {

	/**
	 * 
	 * @param pURL 			The URL to send the request to
	 * @param pHeaders		Any additional headers you want to send
	 * @param pPayload		The payload/body of the request
	 * @param userName		User name for BASIC authentication, or null
	 * @param password		Password for BASIC authentication, or null
	 * @return				A response object with the status (HTTP status code) and body of the response
	 * @throws IOException 
	 */
	Response makeRequest(String pURL, Map<String, String> pHeaders, String pPayload, String userName, String password) throws IOException;
	
	/**
	 * Status holds the HTTP status code. Body can be null: the base implementation only reads it
	 * for status 200.
	 */
	interface Response {
		
		public int getStatus();
		public void setStatus(int pStatus);
		
		public String getBody();
		public void setBody(String body);
		
	}
	
	public final static String CONTENT_TYPE = "Content-Type";
	public final static String CONTENT_LENGTH = "Content-Length";
	/**
	 * HTTP 200, the only status for which NetworkUtilsImpl reads a body.
	 */
	public final static int SC_OK = 200;
}
