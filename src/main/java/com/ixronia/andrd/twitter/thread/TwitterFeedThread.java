/*
 * Fetches either the friends timeline, for type 1 with the stored account credentials, or the
 * public timeline for any other type without credentials. It runs on a low-priority thread, parses
 * the XML body into a tweet list, and sends one MSG_TWITTER_GET_FEED_FINISHED message to the owner
 * handler. That message carries the type in arg1, a result code in arg2 and the list in obj. run
 * must call requestTwitterFeed first, since that call sets the mHttpStatus which run then checks.
 */
package com.ixronia.andrd.twitter.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.twitter.data.Tweet;
import com.ixronia.twitter.manager.TwitterConstants;
import com.ixronia.twitter.manager.TwitterFeedParser;

import java.io.IOException;
import java.util.ArrayList;

public class TwitterFeedThread extends Thread
{
	private static final String TAG = "TwitterFeedThread";
	private Handler mOwner;
	private ArrayList<Tweet> mTweets;
	/**
	 * Stays 0 when the request throws before a response arrives.
	 */
	private int mHttpStatus;
	private int mType;
  
	
	/*
	 * Constructor
	 */
	public TwitterFeedThread(Handler handler, int type)
	{
		mOwner = handler;
		mType = type;
		mHttpStatus = 0;
		mTweets = new ArrayList();
		setPriority(MIN_PRIORITY);
	}
	
	
	/*
	 * Called by running the thread
	 */
	@Override
	public void run()
	{
    
		// An IO failure is reported as 12 with the empty list, like a missing body.
		try
		{
			String response = requestTwitterFeed();
			Log.v(TAG, "response="+response);
			
			Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_GET_FEED_FINISHED);
      // The credential-rejection status is checked before the body, so an error body is never
      // handed to the feed parser.
      if (mHttpStatus == TwitterConstants.ERR_INVALID_USERNAME_PASSWORD)
      {
        msg.arg2 = TwitterConstants.ERR_INVALID_USERNAME_PASSWORD;
      }
      else if (response != null && response.length() > 1)
      {
        TwitterFeedParser parser = new TwitterFeedParser();
        // The parser fills mTweets in place, and its return value becomes the result code.
        msg.arg2 = parser.parse(response, mTweets);
      }
      else
      {
        msg.arg2 = TwitterConstants.ERR_HTTP_BAD_RESPONSE; //error on timeline
      }
      
      // Echoing the type lets the manager decide which of its two feeds this list replaces.
      msg.arg1 = mType;
			msg.obj = mTweets;
			msg.sendToTarget();
		}
		catch (ServiceException e)
		{
			Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_GET_FEED_FINISHED);
			msg.arg2 = TwitterConstants.ERR_HTTP_BAD_RESPONSE; //error on timeline
			msg.arg1 = mType;
			msg.obj = mTweets;
			msg.sendToTarget();
		}
	}
	
	
	public String requestTwitterFeed() throws ServiceException
	{
		String urlStr;
		if (mType == 1)
		  urlStr = "https://twitter.com/statuses/friends_timeline.xml";
    else
      urlStr = "https://twitter.com/statuses/public_timeline.xml";		  
		Log.d(TAG, "Started requestTwitterFriends");
		
		String username = null;
		String password = null;
    // For the public timeline, username and password stay null, so the request is made without
    // credentials.
    if (mType == 1)
    {
      username = AccountManager.getInstance().getTwitterUsername();
      password = AccountManager.getInstance().getTwitterPassword();
    }
		
		try
		{
			NetworkUtils.Response response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr, null, null, username, password);
			mHttpStatus = response.getStatus();
			return response.getBody();
		}
		catch (IOException e)
		{
			throw new ServiceException(e);
		}
	}
	
}
