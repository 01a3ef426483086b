package com.ixronia.common;

import com.ixronia.common.base64.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * This is a base implementation of the NetworkUtils.
 *
 */
public class NetworkUtilsImpl implements NetworkUtils {

	@Override
	public Response makeRequest(String pURL, Map<String, String> pHeaders,
			String pPayload, String userName, String password) throws IOException {
		HttpURLConnection httpConn = null;
		InputStream in = null;
		OutputStream out = null;
		String body = null;
		
		httpConn = (HttpURLConnection) new URL(pURL).openConnection();
		// The Content-Type and Content-Length defaults are added only when a header map is given.
		// With null headers neither default is set here.
		if (pHeaders != null) {
			for (Map.Entry<String, String> entry : pHeaders.entrySet()) {
				httpConn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			
			// If the user has not set the Content-Type or Content-Length, we should set it here for them
			if (!pHeaders.containsKey(CONTENT_TYPE)) {
				httpConn.setRequestProperty(CONTENT_TYPE,
						"application/x-www-form-urlencoded");
			}
			if (pPayload != null && !pHeaders.containsKey(CONTENT_LENGTH)) {
				httpConn.setRequestProperty(CONTENT_LENGTH,
						Integer.toString(pPayload.getBytes().length));
			}
		}
		
		// check if we've been given a username & password for BASIC authentication.
		if (userName != null && password != null) {
			// provide those creds to the connection via the Authorisation header.
			String userNamePassword = userName + ":" + password;
			// BASIC credentials are the Base64 of "user:password". The header is sent only when
			// both values are non-null.
			String encodedAuthorisation = Base64.encode(userNamePassword);
			httpConn.setRequestProperty("Authorization", "Basic " + encodedAuthorisation);	
		}
		
		// Without a header map the Content-Type is application/xml.
    if (pHeaders == null)
      httpConn.setRequestProperty("Content-Type", "application/xml");

    String user_agent = "Ixronia 3.0";
    httpConn.setRequestProperty("user-agent", user_agent);
		
		try {
			
			// A non-null payload makes the request a POST; otherwise it is a GET.
			httpConn.setRequestMethod((pPayload != null) ? "POST" : "GET");
			httpConn.setDoOutput(pPayload != null);
			
			if (pPayload != null) {
				httpConn.setDoInput(true);
				
				httpConn.connect();
				
				// write out the payload
				out = httpConn.getOutputStream();
				byte[] postData = pPayload.getBytes();
				out.write(postData);
				out.flush();
				out.close();
			} else {
				httpConn.connect();
			}
			
			int status = httpConn.getResponseCode();
      // For any status other than 200 the body stays null, but the status is still returned, so
      // callers must check it.
      if (status == 200) {
        in = httpConn.getInputStream();
        byte[] data = new byte[256];
        
        int size = 0; // total size in bytes        
        // Save buffer data here; it is decoded as a whole, so a character split between reads
        // stays whole.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        
        while (true) {
          // Each read fills at most 256 bytes, and -1 marks the end of the stream.
          int len = in.read(data); // size of valid data in this buffer
          if (-1 == len) // no data read
          {
            break;
          }

          // Else add read data to raw
          raw.write(data, 0, len);
          size += len;
        }
        // Read in full
        body = raw.toString();
        in.close();
      }
			Response res = new Response();
			res.setBody(body);
			res.setStatus(status);
			
			return res;
			
		} finally {
			// Close errors are ignored so they cannot replace the returned response or an
			// exception already thrown. The connection is always disconnected.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore this
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore this
				}
			}
			
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * This is an inner class, not a static one, so creating it needs an enclosing NetworkUtilsImpl
	 * instance.
	 */
	public class Response implements NetworkUtils.Response {
	
		public String body;
		public int status;
		
		@Override
		public int getStatus() {
			return this.status;
		}

		@Override
		public void setStatus(int pStatus) {
			this.status = pStatus;
		}
		@Override
		public String getBody() {
			return this.body;
		}

		@Override
		public void setBody(String body) {
			this.body = body;
		}
		
	}
	
}
