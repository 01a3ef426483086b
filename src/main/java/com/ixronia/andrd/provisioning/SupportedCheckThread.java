/*
 * Runs a handset-support check off the caller's thread and hands the verdict back through an
 * Android Handler. The caller builds it with its Handler and calls start(). run() then calls
 * supportedCheckRequest(), which posts an XML request with the device model, tries up to twice,
 * and turns the reply into a ProvisioningConsts code through handleLogInResponse. The resulting
 * int is boxed into the object of a SUPPORTED_RESPONSE message sent to the owner.
 */
package com.ixronia.andrd.provisioning;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.utils.AppUtils;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;

import java.io.IOException;

public class SupportedCheckThread extends Thread {

	public static final String TAG = "SupportedCheckThread";

	private Handler owner;

	/**
	 * The handler receives the single result message once run() finishes.
	 */
	public SupportedCheckThread(Handler owner) {

		this.owner = owner;
	}

	public void run() {

		int responseCode = supportedCheckRequest();

		// msg.obj carries the boxed result code.
		Message msg = owner.obtainMessage(ProvisioningConsts.SUPPORTED_RESPONSE);

		msg.obj = responseCode;

		msg.sendToTarget();
	}

	/**
	 * Asks the server whether this device model is supported.
	 * @return one of the ProvisioningConsts result codes
	 */
	public int supportedCheckRequest() {

		// default value
		int responsecode = ProvisioningConsts.UNKOWN_ERROR;

		String identity = AppUtils.getDeviceModel();

		NetworkUtils.Response response;

		String urlStr;

		String XMLBody = "<handsetModelSupportedRequest>";
		
		XMLBody = XMLBody + "<osName>Android</osName>";
		
		XMLBody = XMLBody + "<deviceModel>" + identity
				+ "</deviceModel>";
		
		XMLBody = XMLBody + "</handsetModelSupportedRequest>";

		String error;
		
		Log.i(TAG, "identity = "+identity);
		
		urlStr = "https://" + AccountManager.getBaseUrl()
				+ "/api/rest/provisioning/handsetModelSupported";

		// try at most twice
		for (int i = 0; i < 2; i++) {

			try {
				response = CoreServiceLocator
						.getNetworkUtils()
						.makeRequest(urlStr, null, XMLBody, null, null);

				// A status of -1 is treated the same as no response and triggers the retry.
				if ((response != null)
						&& (response.getStatus() != -1) ) {

					Log.d(TAG, "supported response status = "
							+ response.getStatus());

					Log.d(TAG, "supported response body = "+response.getBody());

					// stop retrying
					i = 3;
					
					// Overwrites any NETWORK_ERROR left by an earlier failed attempt.
					responsecode = handleLogInResponse(response.getBody());
					
				}
				else {
					
					Log.e(TAG, "supported response status = "
							+ (response == null ? -1 : response.getStatus()) + ", retrying.....");
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				error = String.valueOf(e.getMessage());

				// Other IOExceptions keep the previous code, UNKOWN_ERROR unless set before, and
				// the loop retries.
				if (error.contains("Network") || (error.contains("unresolved"))) {
					responsecode = ProvisioningConsts.NETWORK_ERROR;
					
				}
			}
		}

		return responsecode;
	}

	/**
	 * Extracts the text between "<code>" and "</code>"; for "<code>Supported</code>", start is
	 * 0+6=6 and stop is 15, so substring(6,15) gives "Supported" and the method returns
	 * HANDSET_SUPPORTED.
	 */
	private int handleLogInResponse(String content) {

		String temp;
		
		if(content != null) {
		
			try {
			
				// find begining of code.
				int CodeStartIdx = content.indexOf(ProvisioningConsts.START_XML_SUPPORTED);
				
				int CodeStopIdx = content.indexOf(ProvisioningConsts.END_XML_SUPPORTED);
				
				// If either tag is absent, indexOf gives -1, for example substring(5,-1), which
				// throws IndexOutOfBoundsException and falls through to UNKOWN_ERROR.
				temp = content.substring(CodeStartIdx + ProvisioningConsts.START_XML_SUPPORTED.length(), CodeStopIdx);
				
				if(temp.equalsIgnoreCase("Supported")) {
				
					Log.e(TAG, "supported response = " + content);
					
					return ProvisioningConsts.HANDSET_SUPPORTED;
				}
				else if(temp.equalsIgnoreCase("Unsure")) {
					
					Log.e(TAG, "supported response = " + content);
					
					return ProvisioningConsts.HANDSET_UNSURE;
					
				}
				else if(temp.equalsIgnoreCase("Unsupported")) {
					
					Log.e(TAG, "supported response = " + content);
					
					return ProvisioningConsts.HANDSET_UNSUPPORTED;
					
				}
			}
			catch (IndexOutOfBoundsException e) {

				Log.e(TAG, "Failed to parse response " + content);
			}
		}
		
		// Reached for a null body, a parse failure, or any verdict text other than the three
		// recognised words.
		return ProvisioningConsts.UNKOWN_ERROR;
	}
}
