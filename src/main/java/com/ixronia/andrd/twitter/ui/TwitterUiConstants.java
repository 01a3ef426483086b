/*
 * Result codes, a request code and intent extra keys shared by the Twitter screens. 101 and 102
 * are results returned to TwitterActivity, and 103 is the request code for the compose screen.
 */
package com.ixronia.andrd.twitter.ui;

/**
 * Defines constants used in the Twitter UI
 *
 */
public class TwitterUiConstants
{

    static final int LOGIN_FAILED = 102;
    static final int ATTEMPT_LOGIN = 101;
    static final int ACTIVITY_TWEET 	= 103;


    static final String KEY_LAST_LOGIN_FAILED   		= "last-login-failed";

    /**
     * Matches the literal key AddTweetActivity reads when starting a reply.
     */
    static final String KEY_TWITTER_USERNAME 			= "username";
    static final String KEY_TWITTER_PROFILE_IMG_URL   	= "img-url";
    static final String KEY_TWITTER_NAME               	= "full-name";
    static final String KEY_TWITTER_BIO     			= "bio";
    static final String KEY_TWITTER_LOCATION    		= "location";
    static final String KEY_TWITTER_FOLLOWERS    		= "follower_count";
    static final String KEY_TWITTER_WEB					= "web";


}
