/*
 * Holds the shared provisioning vocabulary as constants. It has integer result codes, string keys,
 * server error and status texts, and XML tag pairs for pulling values out of server replies.
 * SupportedCheckThread reads its request result from the text between the START_XML_SUPPORTED and
 * END_XML_SUPPORTED tags. It maps that text onto the HANDSET_* codes and posts the result under
 * the SUPPORTED_RESPONSE message type. The class holds no state and no logic, so changing a value
 * changes what every user of that constant compares against or sends.
 */
package com.ixronia.andrd.provisioning;

public class ProvisioningConsts {
	
	/**
	 * A string key, unlike the int result codes that follow, so it cannot be confused with them.
	 */
	public static final String PROV_ERROR = "provisionCallError";
	
	/**
	 * Integer result codes start at 0 for success; each value is meant to be distinct, and
	 * PASSWORD_MISMATCH (1) is declared further down, out of numeric order.
	 */
	public static final int SUCCESS = 0;

	public static final int USERNAME_UNAVAILABLE = 2;

	public static final int USERNAME_MISSING = 3;

	public static final int EMAIL_MISSING = 4;

	public static final int PASSWORD_MISSING = 5;

	public static final int PASSWORD_MISMATCH = 1;

	public static final int UNKOWN_ERROR = 6;

	public static final int INVALID_COUNTRY = 7;

	public static final int HANDSET_INVALID = 8;

	public static final int INCORRECT_CREDENTIALS = 9;

	public static final int HANDSET_MODEL_INVALID = 10;

	public static final int HANDSET_MODEL_MISSING = 11;

	public static final int ACCOUNT_UPDATE_FAILED = 12;

	public static final int API_VERSION_ERROR = 13;

	public static final int PROVISIONING_SESSION_INVALID = 14;

	public static final int PASSWORD_INVALID= 15;
	
	/**
	 * Codes 16 to 24 describe outcomes of the provisioning autocall, matching the "Terminated -
	 * autocall ..." status texts below.
	 */
	public static final int PROV_CALL_REQUESTED = 16;
	
	public static final int PROV_AUTH_REFUSED = 17;

	public static final int PROV_CALL_COULD_NOT_CONNECT = 18;

	public static final int PROV_AUTOCALL_NOT_ACCESSIBLE = 19;

	public static final int PROV_UNKOWNN_ERROR = 20;
	
	public static final int PROV_DUPLICATE_GSM = 21;
	
	public static final int PROV_AUTOCALL_COST_TOO_HIGH = 22;
	
	public static final int PROV_INVALID_DEVICE = 23;
	
	public static final int PROV_AUTOCALL_TIMEOUT = 24;
	
	/**
	 * SupportedCheckThread returns this when an IOException message contains "Network" or
	 * "unresolved".
	 */
	public static final int NETWORK_ERROR = 25;
	
	public static final int CAPTCHA_ERROR = 26;
	
	/**
	 * Codes 28 to 31 are the handset support verdicts; SupportedCheckThread produces 28, 29 and 30
	 * from the server text "Supported", "Unsure" and "Unsupported".
	 */
	public static final int HANDSET_SUPPORTED = 28;
	
	public static final int HANDSET_UNSURE = 29;
	
	public static final int HANDSET_UNSUPPORTED = 30;
	
	public static final int HANDSET_HEADPHONE_ONLY = 31;
	
	public static final String PASSWORD = "password";
	
	public static final String SUPPORTED_REPLY = "supported_reply";
	
	public static final String USERNAME = "username";
	
	public static final String PIN_NUMBER = "pinnumber";
	
	/**
	 * Used as the Message "what" value when SupportedCheckThread posts its result, not as a result
	 * code; the verdict itself travels in the message object.
	 */
	public static final int SUPPORTED_RESPONSE = 27;
	
	/**
	 * Server-side error identifiers; each one pairs by name with an int code above, for example
	 * "username_already_taken" with USERNAME_UNAVAILABLE.
	 */
	public static final String server_captcha_error = "captcha_error";
	
	public static final String server_username_taken = "username_already_taken";

	public static final String server_username_missing = "username_missing";

	public static final String server_email_missing = "email_missing";

	public static final String server_password_missing = "password_missing";
	
	public static final String server_invalid_country = "country_invalid";
	
	public static final String server_creds_incorrect = "credentials_incorrect";
	
	public static final String server_handset_model_invalid = "handset_model_invalid";
	
	public static final String server_handset_model_missing = "handset_model_missing";
	
	public static final String server_accound_update_failed = "account_update_failed";
	
	public static final String server_api_version_error = "api_version_error";
	
	public static final String server_provision_session_invalid = "provisioning_session_invalid";
	
	/**
	 * Provisioning status texts; the prefix tells the phase: "In progress" while running, "OK"
	 * when complete, "Terminated" on failure, often with the HTTP status in brackets.
	 */
	public static final String server_prov_started = "In progress - started";
	
	public static final String server_prov_call_requested  = "In progress - autocall requested";
	
	public static final String server_call_timeout = "Terminated - autocall timeout";
	
	public static final String server_call_success = "In progress - autocall success";
	
	public static final String server_prov_complete = "OK - provisioning complete";
	
	public static final String server_call_auth_refused = "Terminated - autocall authorisation refused (403)";
	
	public static final String server_call_could_not_connect = "Terminated - autocall could not connect (404)";

	public static final String server_call_not_accessible = "Terminated - autocall not accessible (406)";
	
	public static final String server_call_server_error = "Terminated - autocall server error (5xx)";
	
	/**
	 * The leading space is part of the value, so any exact comparison must include it.
	 */
	public static final String server_unexpected_error = " Terminated - unexpected error";
	
	public static final String server_call_error = "Terminated - autocall error (4xx)";

	public static final String server_call_cost_too_high = "Terminated - autocall cost too high (407)";
	
	public static final String server_duplicate_gsm = "Terminated - duplicate GSM exists";
	
	public static final String server_invalid_device = "Terminated - invalid device";
	
	/**
	 * The same "<code>" tag as START_XML_ERROR_CODE; the support check reads its verdict from this
	 * element.
	 */
	public static final String START_XML_SUPPORTED = "<code>";
	
	public static final String END_XML_SUPPORTED = "</code>";
	
	public static final String START_XML_SUCCESS = "<success>";
	
	public static final String END_XML_SUCCESS = "</success>";
	
	public static final String START_XML_PRINCIPAL = "<principal>";

	public static final String END_XML_PRINCIPAL = "</principal>";
	
	public static final String START_XML_PASSWORD = "<password>";

	public static final String END_XML_PASSWORD = "</password>";

	public static final String START_XML_VALID = "<valid>";

	public static final String END_XML_VALID = "</valid>";

	public static final String START_XML_DOMAIN = "<domain>";

	public static final String END_XML_DOMAIN = "</domain>";

	/**
	 * Shares its text with START_XML_SUPPORTED, so editing one tag pair without the other splits
	 * two lookups that now find the same element.
	 */
	public static final String START_XML_ERROR_CODE = "<code>";

	public static final String END_XML_ERROR_CODE = "</code>";

	public static final String START_XML_DESCRIPTION = "<description>";

	public static final String END_XML_DESCRIPTION = "</description>";
	

}
