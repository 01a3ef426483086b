/*
 * Creates a new account through the provisioning REST service on a background thread and posts the
 * integer result to the owner's Handler. run calls prepareAccountCreate, which first asks the
 * usernameAvailability endpoint whether the name is taken, then checks that the two passwords
 * match, and only then calls createAccount. createAccount posts the create XML and maps the
 * reply's error code onto a ProvisioningConsts value. Each network call makes at most two
 * attempts, and validateEmail is not used on this path.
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
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountCreateThread extends Thread {
	private static final String TAG = "AccountCreateThread";
	private final String mUsername;
	/**
	 * When false, no password element is sent, and mPassword1 is only compared with mPassword2.
	 */
	private final boolean mSetPassword;
	private final String mPassword1;
	private final String mPassword2;
	private final String mEmail;
	private final String mCountryCode;
	private final String mIMEI;
	private final String mFirstName;
	private final String mSurname;
	private final String mReferralText;
	private final String mCaptchaText;
	private final String mCaptchaId;
	private final boolean mDirectMarketing;
	private final Handler owner;
	private final String deviceName = AppUtils.getDeviceModel();
	
	public AccountCreateThread(Handler handler, String username,
			Boolean setPassword, String password1, String password2,
			String email, String countryCode, String IMEI, String firstName,
			String surname, String referalText, String captchaText, String captchaId, boolean directMarketing) {
		owner = handler;
		mUsername = username;
		mSetPassword = setPassword;
		mPassword1 = password1;
		mPassword2 = password2;
		mEmail = email;
		mCountryCode = countryCode;
		mIMEI = IMEI;
		mFirstName = firstName;
		mSurname = surname;
		mReferralText = referalText;
		mCaptchaText = captchaText;
		mCaptchaId = captchaId;
		mDirectMarketing = directMarketing;
		
	}
	
	@Override
	public void run(){
		// The result is boxed into msg.obj, and sendToTarget delivers it on the Handler's own
		// thread under MSG_CREATE_RESPONSE.
		int responseCode = prepareAccountCreate();
		Message msg = owner.obtainMessage(MsgConstants.MSG_CREATE_RESPONSE);
		msg.obj = responseCode;
		msg.sendToTarget();
	}

	public int createAccount() {
		NetworkUtils.Response response = null;
		// This stays UNKOWN_ERROR when both attempts fail and no exception message looked like a
		// network failure.
		int responseCode = ProvisioningConsts.UNKOWN_ERROR;
		String urlStr = "https://" + AccountManager.getBaseUrl()
				+ "/api/rest/provisioning/create";

		// setup message data to pass
		String XMLBody = "<createRequest>";
		XMLBody += "<apiVersion>1</apiVersion>";
		XMLBody += "<countryCode><![CDATA[" + mCountryCode
				+ "]]></countryCode>";
		XMLBody += "<email><![CDATA[" + mEmail + "]]></email>";
		XMLBody += "<handsetModel><![CDATA[" + AppUtils.getDeviceModel()
				+ " Android]]></handsetModel>";
		XMLBody += "<username><![CDATA[" + mUsername + "]]></username>";
		if (mFirstName != null) {
			XMLBody += "<forename><![CDATA[" + mFirstName + "]]></forename>";
		}
		if (mSurname != null) {
			XMLBody += "<surname><![CDATA[" + mSurname + "]]></surname>";
		}
		if (mSetPassword) {
			XMLBody += "<password><![CDATA[" + mPassword1 + "]]></password>";
		}
		// The referral code and both captcha elements are sent only together, and only when the
		// referral text is non-empty.
		if (mReferralText != null && !(mReferralText.equals("")) ) {
			XMLBody += "<referralCode><![CDATA[" + mReferralText + "]]></referralCode>";
			XMLBody += "<captchaId>" + mCaptchaId + "</captchaId>";
			XMLBody += "<captchaAttempt><![CDATA[" + mCaptchaText + "]]></captchaAttempt>";
		}
		XMLBody += "<deviceInstanceId><![CDATA[" + mIMEI
				+ "]]></deviceInstanceId>";
		XMLBody += "<directMarketing><![CDATA[" + mDirectMarketing
				+ "]]></directMarketing>";
		XMLBody += "</createRequest>";

		// retry once before giving up
		for (int i = 0; i < 2; i++) {
			try {
				response = CoreServiceLocator.getNetworkUtils().makeRequest(
						urlStr, null, XMLBody, null, null);
			} catch (IOException e) {
				Log.e("ProvisioningCreate", e.toString());
				e.printStackTrace();
				// String.valueOf turns a null message into "null", so contains cannot throw;
				// NETWORK_ERROR is set only for messages containing "Network" or "unresolved".
				String error = String.valueOf(e.getMessage());
				if (error.contains("Network") || error.contains("unresolved") ){
					responseCode = ProvisioningConsts.NETWORK_ERROR;
				}
			}
			// Only a 200 reply is parsed and ends the loop, and any other status counts as a
			// failed attempt.
			if (response != null && response.getStatus() == 200) {
				String body = response.getBody();
				responseCode = createAccountResponse(body);
				break;
			} else {
				if( response != null ){
					Log.e(TAG,"Create response status = " + response.getStatus() + ", retrying.....");
				} else {
					Log.e(TAG,"Create response was null retrying.....");
				}
			}
		}
		return responseCode;
	}

	/**
	 * Each field is cut out between its tags with indexOf, e.g. "<success>true</success>" yields
	 * "true"; a missing closing tag gives an end index of -1, and the exception is caught below.
	 */
	private int createAccountResponse(final String body) {
		String errorCode;
		int responseCode;
		try {
			String successStr = body.substring(
					body.indexOf("<success>") + "<success>".length(),
					body.indexOf("</success>"));
			// The comparison is exact and case-sensitive, so "True" counts as failure and the
			// error code is read.
			if (successStr.equals("true")) {
				responseCode = ProvisioningConsts.SUCCESS;
			} else {
				errorCode = body.substring(
						body.indexOf("<code>") + "<code>".length(),
						body.indexOf("</code>"));
				if (errorCode.equals("country_invalid")) {
					responseCode = ProvisioningConsts.INVALID_COUNTRY;
				} else if (errorCode.equals("handset_model_invalid")
						|| (errorCode.equals("handset_model_missing"))) {
					responseCode = ProvisioningConsts.HANDSET_INVALID;
				} else if (errorCode.equals("email_missing")) {
					responseCode = ProvisioningConsts.EMAIL_MISSING;
				} else if (errorCode.equals("username_already_taken")) {
					responseCode = ProvisioningConsts.USERNAME_UNAVAILABLE;
				} else if (errorCode.equals("username_missing")) {
					responseCode = ProvisioningConsts.USERNAME_MISSING;
				} else if (errorCode.equals("captcha_error")) {
					responseCode = ProvisioningConsts.CAPTCHA_ERROR;
				} else {
					Log.e(TAG, "Create failed with error = " + errorCode);
					responseCode = ProvisioningConsts.UNKOWN_ERROR;
				}
			}
		} catch (final IndexOutOfBoundsException e) {
			Log.e("ProvisioningCreate", "Failed to parse response " + body
					+ "'");
			responseCode = ProvisioningConsts.UNKOWN_ERROR;
		}
		return responseCode;
	}

	/**
	 * The username check runs first, then the password match, and only then the create call; a
	 * taken name gives 2 and mismatched passwords give 1, both before any create request.
	 */
	public int prepareAccountCreate() {
		int createResult;
		if (usernameexists(mUsername)) {
			createResult = 2;
		} else if (!mPassword1.equals(mPassword2)) {
			// passwords don't match
			createResult = 1;
		} else {
			createResult = createAccount();
			Log.d(TAG, "Create account result = " + createResult);
		}
		return createResult;

	}

	public boolean validateEmail(final String email) {
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		boolean matchFound = m.matches();
		StringTokenizer st = new StringTokenizer(email, ".");
		String lastToken = null;
		while (st.hasMoreTokens()) {
			lastToken = st.nextToken();
		}
		return (matchFound && lastToken.length() >= 2 && email.length() - 1 != lastToken
				.length());
	}

	/**
	 * Returns true only when the valid element holds "false", ignoring case; if both attempts fail
	 * it returns false, so prepareAccountCreate goes on to create.
	 */
	public boolean usernameexists(final String text) {
		NetworkUtils.Response response = null;
		String urlStr = "https://"
				+ AccountManager.getBaseUrl()
				+ "/api/rest/provisioning/usernameAvailability";

		// setup message data to pass
		String XMLBody = "<createRequest>";
		XMLBody += "<username>" + text + "</username>";
		XMLBody += "</createRequest>";

		// retry once before giving up
		for (int i = 0; i < 2; i++) {
			try {
				response = CoreServiceLocator.getNetworkUtils().makeRequest(
						urlStr, null, XMLBody, null, null);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
			// A 200 reply without both tags counts as a failed attempt.
			if (response != null && response.getStatus() == 200 && response.getBody() != null
					&& response.getBody().contains("<valid>") && response.getBody().contains("</valid>")) {
				final String body = response.getBody();
				String successStr = body.substring(body.indexOf("<valid>")
						+ "<valid>".length(), body.indexOf("</valid>"));
				return successStr.equalsIgnoreCase("false");
			} else {
				if( response != null ){
					Log.e(TAG,"Username available status = " + response.getStatus() + ", retrying.....");
				} else {
					Log.e(TAG,"Username available response was null retrying.....");
				}
			}
		}
		return false;
	}
}
