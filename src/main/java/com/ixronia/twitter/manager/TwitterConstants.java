package com.ixronia.twitter.manager;

/**
 * Twitter error codes.
 *
 */
public class TwitterConstants {

    /**
     * The error code returned by the server when we supply an invalid username/password combination.
     * 
     */
    public static final int ERR_INVALID_USERNAME_PASSWORD = 401;
    /**
     * Error code to use when an IOException occurs.
     * 
     */
    public static final int ERR_IO_EXCEPTION = 11;

    /**
     * Error code to use when an HTTP bad response code is received.
     */
    public static final int ERR_HTTP_BAD_RESPONSE = 12;

    /**
     * Error code to use when there's a parser configuration error.
     * 
     */
    public static final int ERR_PARSER_CONFIG_ERROR = 101;

    /**
     * Error code to use when there's a parser exception.
     * 
     */
    public static final int ERR_PARSER_EXCEPTION = 102;

}
