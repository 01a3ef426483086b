/*
 * Fetches one named user's timeline with the stored account credentials on a low-priority thread
 * and parses it into the TweetStream built in the constructor. It then sends one
 * MSG_TWITTER_GET_USER_FEED_FINISHED message with a result code in arg2 and the stream in obj. The
 * manager reads the stream's username to decide whether it is the user's own feed or another
 * user's.
 */
package com.ixronia.andrd.twitter.thread;

import android.os.Handler;
import android.os.Message;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.twitter.data.TweetStream;
import com.ixronia.twitter.manager.TwitterConstants;
import com.ixronia.twitter.manager.TwitterFeedParser;

import java.io.IOException;

public class TwitterUserFeedThread extends Thread
{
  private static final String TAG = "TwitterUserFeedThread";
  private Handler mOwner;
  private TweetStream mFeed;
  
  
  /*
   * Constructor
   */
  public TwitterUserFeedThread(Handler handler, String username)
  {
    mOwner = handler;
    // The stream is created up front so that the error path also delivers an object that carries
    // the username, which the receiver reads on every reply.
    mFeed = new TweetStream(2); //user feed type
    mFeed.setUsername(username);
    setPriority(MIN_PRIORITY);
  }
  
  
  /*
   * Called by running the thread
   */
  @Override
  public void run()
  {
    
    try
    {
      String response = requestTwitterFeed();
      
      // A null or near-empty body, or an IO failure, is reported as 12 with the empty feed.
      if (response != null && response.length() > 1)
      {
        TwitterFeedParser parser = new TwitterFeedParser();
        // The parser appends into the stream's own list, so obj holds the parsed tweets without
        // any further copy.
        int result = parser.parse(response, mFeed.getTweets());
        
        Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_GET_USER_FEED_FINISHED);
        msg.arg2 = result;
        msg.obj = mFeed;
        msg.sendToTarget();
      }
      else
        throw new ServiceException("No user timeline");
    }
    catch (ServiceException e)
    {
      Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_GET_USER_FEED_FINISHED);
      msg.arg2 = TwitterConstants.ERR_HTTP_BAD_RESPONSE; //error on timeline
      msg.obj = mFeed;
      msg.sendToTarget();
    }
  }
  
  
  public String requestTwitterFeed() throws ServiceException
  {
    // The path is built from the stored username, so for the user abc it ends in
    // user_timeline/abc.xml.
    String urlStr = "https://twitter.com/statuses/user_timeline/" + mFeed.getUsername() + ".xml";

    String username = AccountManager.getInstance().getTwitterUsername();
    String password = AccountManager.getInstance().getTwitterPassword();
    
    try
    {
      NetworkUtils.Response response = CoreServiceLocator.getNetworkUtils().makeRequest(urlStr, null, null, username, password);
      // No HTTP status is recorded here, so the result depends only on whether a usable body came
      // back and on the parser's return value.
      return response.getBody();
    }
    catch (IOException e)
    {
      throw new ServiceException(e);
    }
  }
  
}
