/*
 * Defines the integer message codes the application uses, grouped by numeric range as the class
 * Javadoc lists. No two constants share a value, so a single code tells the message apart. The
 * codes are application codes 1–19, 101 for asynchronous calls, Twitter codes 201–210 and IM codes
 * 301–307.
 */
package com.ixronia.common;

/**
 * Message code constants.
 * The number ranges are:
 * 
 * 1 - 99: application messages
 * 101 - 199: asynchronous call messages
 * 201 - 299: Twitter
 * 301 - 399: IM
 */
public class MsgConstants {
	public static final int MSG_WORMHOLE_SUCCEEDED = 1;
	public static final int MSG_WORMHOLE_FAILED = 2;
	public static final int MSG_CHECK_CREDIT_SUCCEEDED = 3;
	public static final int MSG_CHECK_CREDIT_FAILED = 4;
	public static final int MSG_LOCATION_UPDATE = 5;
	public static final int MSG_PRESENCE_UPDATE = 6;
	public static final int MSG_CREDIT_BALANCE_UPDATE = 7;
	public static final int MSG_CALL_LOG_UPDATE = 8;
	public static final int MSG_CALL_ENDED = 9;
	/**
	 * Hex literals start here; 0xA is 10 and 0xB is 11, so the sequence continues from 9 without a
	 * gap.
	 */
	public static final int MSG_APP_STARTED = 0xA;
	public static final int MSG_GSM_NUMBER_NOT_VALIDATED = 0xB;
	public static final int MSG_RETREIVED_IP_ADDRESS = 0xC;
	/**
	 * 0x13 is 19, the highest application code, although it is declared before 0xD.
	 */
	public static final int PIN_CALL_RESPONSE = 0x13;
	/**
	 * 0xD is 13, which follows MSG_RETREIVED_IP_ADDRESS (12).
	 */
	public static final int LOGIN_RESPONSE = 0xD;
	public static final int MSG_CREATE_RESPONSE = 0xE;
	/**
	 * Hex values here run from decimal 10 to 19, still inside the 1-99 application range;
	 * PIN_RESPONSE (15) sits below CALL_RESPONSE (16).
	 */
	public static final int CALL_RESPONSE = 0x10;
	public static final int PIN_RESPONSE = 0xF;
	public static final int CAPTCHA = 0x11;
	public static final int UPDATE_LOADING_TEXT = 0x12;
	
	public static final int MSG_TWITTER_FRIENDS_UPDATE = 201;
	public static final int MSG_TWITTER_PROFILE_IMAGE_UPDATE = 202;
	public static final int MSG_TWITTER_POST_TWEET_STARTED = 203;
	public static final int MSG_TWITTER_POST_TWEET_FINISHED = 204;
	/**
	 * 205 is skipped; the Twitter codes jump from 204 to 206.
	 */
	public static final int MSG_TWITTER_GET_USER_FEED_STARTED = 206;
	public static final int MSG_TWITTER_GET_USER_FEED_FINISHED = 207;
	public static final int MSG_TWITTER_GET_MY_FEED_FINISHED = 208;
	public static final int MSG_TWITTER_GET_FEED_STARTED = 209;
	public static final int MSG_TWITTER_GET_FEED_FINISHED = 210;
	
	public static final int MSG_IM_MESSAGE_RECEIVED = 301;
	public static final int MSG_IM_ROSTER_UPDATE = 302;
	public static final int MSG_IM_SKYPE_CONNECTED = 303;
	public static final int MSG_IM_SKYPE_DISCONNECTED = 304;
	public static final int MSG_IM_SERVICE_LOGIN_FAILURE = 305;
	public static final int MSG_IM_CONNECTION_SUCCESS = 306;
	public static final int MSG_IM_CONNECTION_FAILURE = 307;
	
	/**
	 * This is the only code in the 101–199 asynchronous call range.
	 */
	public static final int MSG_ASYNC_CALL = 101;
}
