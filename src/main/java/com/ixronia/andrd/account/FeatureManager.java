package com.ixronia.andrd.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.NetworkUtils;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * The FeatureManager obtains the list of features supported for the user
 * from the server and updates the settings accordingly.
 */
public class FeatureManager

{

	private static String SKYPE_FEATURE = "im:skype";
	String TAG = "FeatureManager";

	/**
	 * This method starts a thread that obtains the list of features from the
	 * server and sets its internal state accordingly. This method is
	 * asynchronous
	 */
	public void RefreshFeatures() {
		// The flag stops a second start while a check is still in progress.
		if (!isRunning) {
			// A thread runs once, so each check runs featureCheck on a new one.
			new Thread(featureCheck).start();
			isRunning = true;
		}
	}

	private boolean isRunning = false;

	/**
	 * This runs on its own thread so the network request stays off the caller's thread.
	 */
	private Thread featureCheck = new Thread() {
		public void run() {
			String body = getFeatures(AccountManager.getInstance()
					.getSipPrincipal()
					+ "@" + AccountManager.BASE_DOMAIN, AccountManager
					.getInstance().getSipPassword());
			Message msg = new Message();
			Bundle b = new Bundle();
			// The key "BODY" must match the one read in mHandler.
			b.putString("BODY", body);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	};

	/*
	 * Makes the request to the server
	 */
	public String getFeatures(String username, String password) {
		String url = "https://"
				+ AccountManager.getBaseUrl()
				+ "/api/sip/userlookup";
        // There are at most two attempts. A null response, a status of -1 or an IOException each
        // use up one attempt.
        for (int i = 0; i < 2; i++)
        {
        	try {
        		NetworkUtils.Response response = CoreServiceLocator.getNetworkUtils().makeRequest(url, null, null, username, password);
        		if(response != null && response.getStatus() != -1){
        			android.util.Log.d(TAG, "Feature response status = " + response.getStatus());
        			android.util.Log.d(TAG, "Feature response body = " + response.getBody());
        			// Any status other than -1 returns the body, including error statuses.
        			return response.getBody();
        		}
        		else {
        			Logger.getLogger(AccountManager.LOGGER_NAME).warning(
        					"Login response status = " + (response != null ? response.getStatus() : -1) + ", retrying.....");
        		}
        	} catch (IOException e) {
        		
        		Logger.getLogger(AccountManager.LOGGER_NAME).severe(e.getMessage());
        		e.printStackTrace();
        	}
        }
		// Both attempts failed.
		return null;
		
	}

	private void handleResonse(String body) {
		// The Skype setting is on only when the body contains the substring "im:skype". A null
		// body turns it off.
		if (body != null && body.contains(SKYPE_FEATURE)) {
			AccountManager.getInstance().setSkypeOnSetting(true);
			
		} else {
			AccountManager.getInstance().setSkypeOnSetting(false);
		}
		// The flag is cleared only here, so a new refresh is possible only after a non-null body
		// has been handled.
		isRunning = false;
	}

	/**
	 * This is bound to the looper of the thread that constructed the FeatureManager. The response
	 * and the settings write are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String body = null;
			if (msg.getData() != null) {
				body = msg.getData().getString("BODY");

			}
			if (body != null) {
				handleResonse(body);
			} else {
				android.util.Log.e(TAG, "!!!!Error: Response was null");
			}

		}
	};
}
