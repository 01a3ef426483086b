/*
 * Asks the server on a background thread to allocate a wormhole for an outgoing call, then reports
 * the result to the given Handler. requestWormhole posts an XML request with the target and own
 * numbers and returns the response body. run reads its code value: for 408 it tells CallManager
 * the call failed and sends MSG_GSM_NUMBER_NOT_VALIDATED. Otherwise it takes the trimmed wormhole
 * text, starts the call in CallManager and sends MSG_WORMHOLE_SUCCEEDED. Service errors and empty,
 * one-character or malformed responses end in MSG_WORMHOLE_FAILED. Both failure messages carry the
 * target number under KEY_TARGET_NUMBER.
 */
package com.ixronia.connectivity.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.data.DeviceData;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.Utils;
import com.ixronia.common.base64.Base64;
import com.ixronia.common.exception.ServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WormholeThread extends Thread {

	private static final String TAG = "WormholeThread";

	/**
	 * String extra containing the target telephone number.
	 */
	public static final String KEY_TARGET_NUMBER = "targetNumber";

	private String mTargetNumber;
	private boolean mPrivateCall;
	private Handler mOwner;
	private Context c;

	public WormholeThread(Handler handler, String targetNumber, Context c) {
		super();

		this.mOwner = handler;
		this.mTargetNumber = targetNumber;
		// Only the constructor sets this, so the request always carries false in its private
		// element.
		this.mPrivateCall = false;

		this.c = c.getApplicationContext();
	}

	public void run() {
		try {
			String message = requestWormhole(mTargetNumber, DeviceData.getSelfNumber(c), mPrivateCall);

			String codeElement = "<code>";
			String codeElementEnd = "</code>";
			String wormholeElement = "<wormhole>";
			String wormholeElementEnd = "</wormhole>";

			Log.d(TAG, "response=" + message);

			// A null body, which requestWormhole returns when the URL cannot be opened, or a body
			// of at most one character is treated as a service failure.
			if((null != message) && (1 < message.length())) {
				// The text between the first <code> and </code>, trimmed, must be an integer; a
				// missing tag or another text ends in what 2.
				if(408 == Integer.parseInt(message.substring(message.indexOf(codeElement) + codeElement.length(), message.indexOf(codeElementEnd)).trim())) {
					reportUnvalidatedGsm();
				} else {
					// If </wormhole> is missing, indexOf gives -1 and substring throws an
					// IndexOutOfBoundsException, which is caught below as a failure.
					String wormhole = message.substring(message.indexOf(wormholeElement) + wormholeElement.length(), message.indexOf(wormholeElementEnd));

					CallManager.getInstance(c).onCallStarted(wormhole.trim(), mTargetNumber);
					Message msg = mOwner.obtainMessage(MsgConstants.MSG_WORMHOLE_SUCCEEDED);
					msg.sendToTarget();
				}
			} else {
				throw new ServiceException();
			}
		} catch (ServiceException e) {
			reportFailedWormhole();
		} catch (IndexOutOfBoundsException e) {
			reportFailedWormhole();
		} catch (NumberFormatException e) {
			reportFailedWormhole();
		}
	}

	/**
	 * Tells CallManager the call failed, then sends MSG_WORMHOLE_FAILED with the dialled number so
	 * the owner can see which call it was.
	 */
	private void reportFailedWormhole() {
		CallManager.getInstance(c).onCallFailed();
		Message msg = mOwner.obtainMessage(MsgConstants.MSG_WORMHOLE_FAILED);

		// Attach the target number to the message.
		Bundle bund = new Bundle(1);
		bund.putString(WormholeThread.KEY_TARGET_NUMBER, mTargetNumber);
		msg.setData(bund);
		msg.sendToTarget();
	}
	
	private void reportUnvalidatedGsm() {
		CallManager.getInstance(c).onCallFailed();
		Message msg = mOwner.obtainMessage(MsgConstants.MSG_GSM_NUMBER_NOT_VALIDATED);

		// Attach the target number to the message.
		Bundle bund = new Bundle(1);
		bund.putString(WormholeThread.KEY_TARGET_NUMBER, mTargetNumber);
		msg.setData(bund);
		msg.sendToTarget();
	}

	/**
	 * Escapes & first so the entities made by the later replacements are not escaped again:
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Runs on the calling thread and blocks for the network call; the host comes from
	 * AccountManager's base URL. Returns the body only for status 200; other statuses and I/O
	 * errors from makeRequest become ServiceException, and a failure opening the URL returns null.
	 */
	public String requestWormhole(String targetNumber, String callingNumber, boolean privateCall)
			throws ServiceException {
		// Create the XML request
		String request;

		request = "<wormhole_allocate_request><target>" + escapeXml(targetNumber) + "</target>";
		request += "<calling_number>" + escapeXml(callingNumber) + "</calling_number>";
		request += "<private>" + (privateCall ? "true" : "false") + "</private>";
		request += "</wormhole_allocate_request>";

		// Send the HTTP request
		String urlStr = "https://" + AccountManager.getInstance().getBaseUrl() + "/wormhole/api/automaticcallsvc/wormhole_allocate";

		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e(TAG, "Connection failed: " + e.getMessage());
			return null;
		}

		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Content-Type", "text/xml");
		String username = AccountManager.getInstance().getSipId();
		// makeRequest receives the MD5 of the SIP password, not the plain password.
		String password = Utils.MD5(AccountManager.getInstance().getSipPassword());
		String authHeader = username + ":" + Utils.MD5(password);
		Base64.encode(authHeader);

		try {
			NetworkUtils.Response response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr, extraHeaders, request, username, password);
						
			int status = response.getStatus();
			if (status != 200) {
				Log.e(TAG, "Status " + response.getStatus() + " from wormhole service");
				throw new ServiceException("Status " + status + " from wormhole service");
			}

			return response.getBody();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}
}
