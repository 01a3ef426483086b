/*
 * Signs in to an existing account on a background thread. run posts the username, password,
 * handset model, app version and device id as XML to the provisioning login endpoint, then sends
 * the mapped integer result to the owner's Handler as LOGIN_RESPONSE. On a success reply the
 * returned principal, domain and password go to the AccountManager singleton, whose
 * provisioning-in-progress flag is then cleared. Up to two attempts are made.
 */
package com.ixronia.andrd.provisioning;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.utils.AppUtils;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;

import java.io.IOException;

public class AccountLogInThread extends Thread {
	public static final String TAG = "AccountLogin";
	private String mUsername;
	private String mPassword;
	private String mIMEI;
	private String mVersion;
	private Handler owner;

	
	
	public AccountLogInThread(Handler handler, String username, String password, String IMEI, String version ){
		owner = handler;
		mUsername = username;
		mPassword = password;
		mIMEI = IMEI;
		mVersion = version;
	}
	
	@Override
	public void run() {
		// The same fields are passed as parameters, while mVersion is read from the field inside
		// logInAccount.
		int responseCode = logInAccount(mUsername, mPassword, mIMEI);
		Message msg = owner.obtainMessage(MsgConstants.LOGIN_RESPONSE);
		msg.obj = responseCode;
		msg.sendToTarget();
		
	}
	
	public int logInAccount(final String username, final String password, String IMEI) {
		// This stays UNKOWN_ERROR when no reply is parsed and no exception message looked like a
		// network failure.
		int responsecode = ProvisioningConsts.UNKOWN_ERROR;
		final String urlStr = "https://" + AccountManager.getBaseUrl() + "/api/rest/provisioning/login";
		NetworkUtils.Response response;

		// setup message data to pass
		String XMLBody = "<createRequest>";
		XMLBody += "<apiVersion>1</apiVersion>";
		XMLBody += "<username><![CDATA[" + username + "]]></username>";
		XMLBody += "<password><![CDATA[" + password + "]]></password>";
		XMLBody += "<handsetModel><![CDATA[" + AppUtils.getDeviceModel() + " Android]]></handsetModel>";
		XMLBody += "<appVersion>" + mVersion + "</appVersion>";
		XMLBody += "<deviceInstanceId><![CDATA[" + IMEI + "]]></deviceInstanceId>";
		XMLBody += "</createRequest>";

		// retry once before giving up
		for (int i = 0; i < 2; i++) {
			try {
				response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr,
						null, XMLBody, null, null);
				// Any reply whose status is not -1 is parsed and ends the loop, even a non-200
				// one, so the body decides the result; a status of -1 or a null reply leads to a
				// retry.
				if (response != null && response.getStatus() != -1) {
					Log.d(TAG, "Login response status = " + response.getStatus());
					Log.d(TAG, "Login response body received");
					responsecode = handleLogInResponse(response.getBody());
					break;
				} else if (response != null) {
					Log.e(TAG,"Login response status = " + response.getStatus() + ", retrying.....");
				} else {
					Log.e(TAG,"Login response was null retrying.....");
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				// String.valueOf makes a null message safe to search, and NETWORK_ERROR is set
				// only when the message mentions "Network" or "unresolved".
				String error = String.valueOf(e.getMessage());
				if (error.contains("Network") || error.contains("unresolved") ){
					responsecode = ProvisioningConsts.NETWORK_ERROR;
				}
			}
		}
		return responsecode;

	}

	/**
	 * A null body gives UNKOWN_ERROR, and fields are cut out between their tags with indexOf, e.g.
	 * "<code>password_missing</code>" yields "password_missing".
	 */
	private int handleLogInResponse(final String body) {
		int responseCode = ProvisioningConsts.UNKOWN_ERROR;
		if (body != null) {
			String errorCode;
			try {

				String successStr = body.substring(
						body.indexOf("<success>") + "<success>".length(),
						body.indexOf("</success>"));
				if (successStr.equals("true")) {
					Log.e(TAG, "log in response successful");
					// Credentials are stored before SUCCESS is assigned; if a tag is missing
					// there, the exception lands in the catch below and the result is
					// UNKOWN_ERROR.
					StoreSuccessfulCreds(body);
					responseCode = ProvisioningConsts.SUCCESS;
				} else {
					errorCode = body.substring(
							body.indexOf("<code>") + "<code>".length(),
							body.indexOf("</code>"));

					if (errorCode.equals("credentials_incorrect")) {
						// credentials incorrect
						responseCode = ProvisioningConsts.INCORRECT_CREDENTIALS;
					} else if (errorCode.equals("api_version_error")) {
						// api version error
						responseCode = ProvisioningConsts.API_VERSION_ERROR;
					} else if (errorCode.equals("handset_model_invalid")) {
						responseCode = ProvisioningConsts.HANDSET_MODEL_INVALID;
					} else if (errorCode.equals("handset_model_missing")) {
						responseCode = ProvisioningConsts.HANDSET_MODEL_MISSING;
					} else if (errorCode.equals("username_missing")) {
						responseCode = ProvisioningConsts.USERNAME_MISSING;
					} else if (errorCode.equals("password_missing")) {
						responseCode = ProvisioningConsts.PASSWORD_MISSING;
					} else {
						// Any unrecognised error code returns the literal 12.
						responseCode = 12;
					}

				}
			} catch (final IndexOutOfBoundsException e) {
				Log.e(TAG, "Failed to parse response " + body);
				responseCode = ProvisioningConsts.UNKOWN_ERROR;
			}
		}
		return responseCode;
	}

	/**
	 * Stores the password taken from the reply, not the one the user typed, and all three values
	 * are extracted before AccountManager is called.
	 */
	private void StoreSuccessfulCreds(final String body) {
		String domain, password, principal;

		// parse out the body of the response
		domain = body.substring(
				body.indexOf("<domain>") + "<domain>".length(),
				body.indexOf("</domain>"));
		password = body.substring(
				body.indexOf("<password>") + "<password>".length(),
				body.indexOf("</password>"));
		principal = body.substring(
				body.indexOf("<principal>") + "<principal>".length(),
				body.indexOf("</principal>"));

		// store in account manager
		AccountManager.getInstance().onProvisioned(principal, domain, password);
		AccountManager.getInstance().setProvisionInProgress(false);
	}
}
