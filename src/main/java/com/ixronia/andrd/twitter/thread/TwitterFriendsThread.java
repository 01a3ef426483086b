/*
 * Loads the authenticated friends timeline on a low-priority thread and parses at most 20 tweets
 * into a fresh list. Every path through run ends in one MSG_TWITTER_FRIENDS_UPDATE message to the
 * owner handler, with a result code in arg2 and the list in obj. requestTwitterFriends records the
 * HTTP status that run reads right after it returns.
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

public class TwitterFriendsThread extends Thread
{
	private static final String TAG = "TwitterFriendsThread";
	private Handler mOwner;
	private ArrayList<Tweet> mTweets;
	/**
	 * Stays 0 when the request throws, so the credential check in run fails and the catch branch
	 * reports the error.
	 */
	private int mHttpStatus;
	
	
	/*
	 * Constructor
	 */
	public TwitterFriendsThread(Handler handler)
	{
		mOwner = handler;
		mTweets = new ArrayList();
		mHttpStatus = 0;
		setPriority(MIN_PRIORITY);
	}
	
	
	/*
	 * Called by running the thread
	 */
	@Override
	public void run()
	{
    
		// An IO failure or a missing body is reported as 12 with the empty list.
		try
		{
			String response = requestTwitterFriends();
      // Checked before the body, so a rejection is reported with the list still empty and nothing
      // is parsed.
      if (mHttpStatus == TwitterConstants.ERR_INVALID_USERNAME_PASSWORD)
      {
        Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_FRIENDS_UPDATE);
        msg.arg2 = TwitterConstants.ERR_INVALID_USERNAME_PASSWORD;
        msg.obj = mTweets;
        msg.sendToTarget();
      }
			else if (response != null && response.length() > 1)
			{
        TwitterFeedParser parser = new TwitterFeedParser();
        // The cap keeps the list at no more than 20 tweets, however long the timeline is.
        parser.setMaxTweets(20);
        int result = parser.parse(response, mTweets);
        
				Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_FRIENDS_UPDATE);
        msg.arg2 = result;
				msg.obj = mTweets;
				msg.sendToTarget();
			}
			else
				throw new ServiceException("No friends timeline, HTTP " + mHttpStatus);
		}
		catch (ServiceException e)
		{
			// Both a thrown request and a missing body land here, so the listener always gets the
			// same message type and can tell the outcome only from arg2.
			Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_FRIENDS_UPDATE);
			msg.arg2 = TwitterConstants.ERR_HTTP_BAD_RESPONSE; //error on timeline
			msg.obj = mTweets;
			msg.sendToTarget();
		}
	}
	
	
	public String requestTwitterFriends() throws ServiceException
	{
		String urlStr = "https://twitter.com/statuses/friends_timeline.xml";
		Log.d(TAG, "Started requestTwitterFriends");
		
		String username = AccountManager.getInstance().getTwitterUsername();
		String password = AccountManager.getInstance().getTwitterPassword();
		
		try
		{
			NetworkUtils.Response response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr, null, null, username, password);
			// The status must be stored before returning, because run compares it right after this
			// call.
			mHttpStatus = response.getStatus();
			return response.getBody();
		}
		catch (IOException e)
		{
			throw new ServiceException(e);
		}
	}

	
}
