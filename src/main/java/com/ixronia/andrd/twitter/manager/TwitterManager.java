package com.ixronia.andrd.twitter.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.twitter.thread.TwitterFeedProfileImageThread;
import com.ixronia.andrd.twitter.thread.TwitterFeedThread;
import com.ixronia.andrd.twitter.thread.TwitterFriendsThread;
import com.ixronia.andrd.twitter.thread.TwitterPostThread;
import com.ixronia.andrd.twitter.thread.TwitterUserFeedThread;
import com.ixronia.common.MsgConstants;
import com.ixronia.twitter.data.Tweet;
import com.ixronia.twitter.data.TweetStream;
import com.ixronia.twitter.manager.TwitterConstants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Singleton that owns the cached feeds and profile images, starts the worker threads and relays
 * their results to one listener Handler.
 */
public class TwitterManager 
{	
	private static final String TAG = "TwitterManager";
	private static TwitterManager theInstance = null;
	
	private Context c;
	private Handler mListener;
	
	private ArrayList<Tweet> mPublicFeed;
	private ArrayList<Tweet> mFriendsFeed;
	private TweetStream mUserFeed;
	private TweetStream mMyFeed;

	private long mLastRefreshFriendsFeed;
	private long mLastRefreshPublicFeed;

	
	private class ImageCacheItem
	{
		public String mUrl;
		public Bitmap mBitmap;
		public long mLastAccess;
	}
	private HashMap mImageCache;
	
	//time to keep images in memory: maximum of 4 minutes
	//older than that, need to reload from server
	private static final int IMAGE_CACHE_TIMEOUT = 240000; 

	//time to refresh friend's feed (maximum of new friend's feed load, in milisseconds)
	//after this time, a new feed will be loaded from server
	private static final int REFRESH_FRIENDS_FEED_INTERVAL = 120000; //120secs

  //time to refresh public feed (maximum of new public feed load, in milisseconds)
  //after this time, a new feed will be loaded from server
  private static final int REFRESH_PUBLIC_FEED_INTERVAL = 120000; //120secs
   
    /**
     * Only the application context is kept, so the singleton never holds on to an Activity. The
     * first call also creates mHandler, which binds to that thread's Looper.
     */
    public static synchronized TwitterManager getInstance(Context c)
	{
    	if (theInstance == null)
    		theInstance = new TwitterManager(c.getApplicationContext());
    	
    	return theInstance;
    }
		
	private TwitterManager(Context c)
	{
		this.c = c;
		mImageCache = new HashMap();
	}
	
	
	
    /**
     * Returns true if has twitter account defined
     * 
     */
    public boolean isActivated()
    {
      // Null is checked before length(), so an unset username or password returns false instead of
      // throwing.
      return (AccountManager.getInstance().getTwitterUsername() != null &&
       AccountManager.getInstance().getTwitterPassword() != null &&
       AccountManager.getInstance().getTwitterUsername().length() > 0 &&
       AccountManager.getInstance().getTwitterPassword().length() > 0);
    }

	
	
    /**
     * Returns true if the username requested is the current user
     * 
     */
    public boolean isMyUsername(String username)
    {
    	// The match ignores case, and a null username is never treated as the current user.
    	return (username != null && username.equalsIgnoreCase(AccountManager.getInstance().getTwitterUsername()));
    }
	
	
	
	/**
	 * Tells the thread monitor to post a given tweet to twitter
	 * Always returns 0
	 * 
	 * @param tweet
	 * @return integer
	 */
	public int postTweet(Context context, String tweet)
	{
		// This returns at once. The result arrives later as message 204 through mHandler, while
		// the listener hears 203 right away.
		TwitterPostThread thread = new TwitterPostThread(context, mHandler, tweet);
		thread.start();
		
		if (mListener != null)
		{	
			Message newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_POST_TWEET_STARTED);
			newMsg.sendToTarget();
		}
		
		return 0;
	}

	
		
	/**
	 * Ask Twitter to load friend's feed
	 */
	public void refreshFriendsFeed(boolean force)
	{
		// 210 tells the listener the cached feed is still fresh; 209 means a new load has started.
		int msg = 210; //feed finished
		long now = System.currentTimeMillis();

		
		//check if we need to load friends feed from server
		if (mFriendsFeed == null || now > (mLastRefreshFriendsFeed + REFRESH_FRIENDS_FEED_INTERVAL) || force)
		{
			Log.d(TAG, "friends feed expired!");
			
			TwitterFriendsThread thread = new TwitterFriendsThread(mHandler);
			thread.start();	
			msg = 209; //feed started
			mLastRefreshFriendsFeed = now;
		}
		if (mListener != null)
		{	
			Message newMsg = mListener.obtainMessage(msg);
			newMsg.sendToTarget();
		}
	}	

  
  
  /**
   * Ask Twitter to load public feed
   */
  public void refreshPublicFeed()
  {
    Log.d(TAG, "refreshPublicFeed");   
    long now = System.currentTimeMillis();
    
    //check if we need to load public feed from server
    if (now > (mLastRefreshPublicFeed + REFRESH_PUBLIC_FEED_INTERVAL))
    {
      Log.d(TAG, "public feed expired!");
      
      TwitterFeedThread thread = new TwitterFeedThread(mHandler, 0);
      thread.start(); 
      mLastRefreshPublicFeed = now;
      if (mListener != null)
      {  
        Message newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_GET_FEED_STARTED);
        newMsg.sendToTarget();
      }
    }    
  }  

  
  
  /**
   * Ask Twitter to load user feed
   */
  public void refreshUserFeed(String username)
  {
    Log.d(TAG, "refreshUserFeed "+username);

    //since we are using a single mUserFeed, we'll not check if user feed is in cache
    TwitterUserFeedThread thread = new TwitterUserFeedThread(mHandler, username);
    thread.start(); 
    if (mListener != null)
    {  
      Message newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_GET_USER_FEED_STARTED);
      newMsg.sendToTarget();
    }
  }  

  
  
	/**
	 * Ask Twitter to load all normal profile images from current selected feed (using one thread)
	 */
	public void refreshFeedProfileImages(int type)
	{
		ArrayList<Tweet> feed = null;
		
		// Type 1 selects the friends feed; any other value selects the public feed.
		if (type == 1)
			feed = mFriendsFeed;
		else
			feed = mPublicFeed;
		
		if (feed != null)
		{
			TwitterFeedProfileImageThread thread = new TwitterFeedProfileImageThread(mHandler, feed, c);
			thread.start();
		}
	}
	
	
	
	/*
	 * Set listener
	 */
	public void setListener(Handler handler)
	{
		mListener = handler;
	}
	
	
	
	/*
	 * Getters
	 */
	public ArrayList<Tweet> getFriendsFeed()
	{
		return mFriendsFeed;
	}
  public ArrayList<Tweet> getPublicFeed()
  {
    return mPublicFeed;
  }
  public ArrayList<Tweet> getUserFeed()
  {
    // This is null until the first 207 result arrives, so call it only after that.
    return mUserFeed.getTweets();
  }
  public ArrayList<Tweet> getMyFeed()
  {
    // This is null until a 208 result arrives.
    return mMyFeed.getTweets();
  }
	

    /**
     * Gets a bitmap image for certain url.
     * 
     */
    public Bitmap getImageFromCache(String url)
    {
    	// A hit refreshes mLastAccess, so expiry counts from the last read, not from the insert.
    	Bitmap mBitmap = null;
    	ImageCacheItem item = (ImageCacheItem)mImageCache.get(url);
    	
    	if (item != null)
    	{
    		item.mLastAccess = System.currentTimeMillis();
    		mBitmap = item.mBitmap;
    	}
    	
    	return mBitmap;
    }
    
    
    public void setImageToCache(String url, Bitmap bitmap)
    {
    	ImageCacheItem item = (ImageCacheItem)mImageCache.get(url);
    	
    	// Only a new entry triggers cleanup. The new item is fresh, so that same sweep never
    	// removes it.
    	if (item == null)
    	{
    		item = new ImageCacheItem();
    		item.mUrl = url;
    		item.mBitmap = bitmap;
    		item.mLastAccess = System.currentTimeMillis();
    		mImageCache.put(url, item);
    		
    		cleanExpiredItemsFromCache();
    	}
    	else //update
    	{
    		item.mBitmap = bitmap;
    		item.mLastAccess = System.currentTimeMillis();
    	}
    }

    public void cleanExpiredItemsFromCache()
    {
    	long now = System.currentTimeMillis();
    	
    	// Expired keys are gathered first and removed after the loop. Removing from the HashMap
    	// while iterating its keySet would throw ConcurrentModificationException.
    	Set keySet = mImageCache.keySet();
    	Iterator keyIter = keySet.iterator();
    	String key;
    	ImageCacheItem item;
    	ArrayList<String> expiredList = new ArrayList();
    	
    	while (keyIter.hasNext())
    	{
    		key = (String)keyIter.next();
    		item = (ImageCacheItem)mImageCache.get(key);
    		
    		// Example: last access at 10000 and now 250001 gives 250000 < 250001, so the item has
    		// expired.
    		if (item.mLastAccess + IMAGE_CACHE_TIMEOUT < now)
    			expiredList.add(key);
    	}
    	
    	for (int i=0; i<expiredList.size(); i++)
    	{
    		mImageCache.remove(expiredList.get(i));   		
    	}
    }
    
    
	/**
	 * Creates a human readable date with app name
	 * 
	 * @param date
	 * @param source
	 * @return
	 */
    public String formatDateAndSource(Date date, String source)
    {
    	String str = "";
    	
    	if (date != null)
    	{
	    	//first date
	    	DateFormat df = DateFormat.getDateTimeInstance();
	    	str += df.format(date);
    	}
    	
    	if (source != null)
    	{
	    	//next, date+source
	    	if (source.startsWith("<a ") || source.startsWith("<A "))
	    	{
	    		// This keeps only the link text, for example "<a href=\"x\">App</a>" becomes
	    		// "App". If there is no '>' before the last '<', the raw source is used.
	    		int i1 = source.indexOf('>', 0);
	    		int i2 = source.lastIndexOf('<');
	    		
	    		if (i1 >= 0 && i2 >= 0 && i2 > i1)
	    		{
	    			source = source.substring(i1+1, i2);
	    		}
	    	}
	    	// With a null date the result starts with a space.
	    	str += " " + c.getString(R.string.from) + " " + source;
    	}
    	
		return str;
    }
	
    
	
	/*
	 * Handles results posted by the twitter threads
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Message newMsg;
			
			switch (msg.what)
			{							
				case MsgConstants.MSG_TWITTER_FRIENDS_UPDATE:
				{
					mFriendsFeed = (ArrayList)msg.obj;
					if (mListener != null)
					{
						newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_FRIENDS_UPDATE);
						newMsg.arg2 = msg.arg2;
						newMsg.sendToTarget();
					}

					// A 401 resets both timestamps, so the next refresh call retries at once
					// instead of waiting 120 s.
					if (TwitterConstants.ERR_INVALID_USERNAME_PASSWORD == msg.arg2)
					{
						mLastRefreshFriendsFeed = 0;
						mLastRefreshPublicFeed = 0;
					}

					// Images are requested after every friends result, including a 401 with an
					// empty list.
					refreshFeedProfileImages(1);
					break;
				}

				case MsgConstants.MSG_TWITTER_GET_FEED_FINISHED:
				{
				  Log.i(TAG, "handleMessage MSG_TWITTER_GET_FEED_FINISHED");
					// arg1 is the type passed to TwitterFeedThread: 1 stores the friends feed,
					// anything else the public feed.
					if (msg.arg1 == 1) //all feed
						mFriendsFeed = (ArrayList)msg.obj;
        else 
          mPublicFeed = (ArrayList)msg.obj;
					if (mListener != null)
					{
						newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_GET_FEED_FINISHED);
						newMsg.arg2 = msg.arg2;
						newMsg.sendToTarget();
					}

          if (TwitterConstants.ERR_INVALID_USERNAME_PASSWORD == msg.arg2)
          {
            mLastRefreshFriendsFeed = 0;
            mLastRefreshPublicFeed = 0;
          }
          
          refreshFeedProfileImages(0);
					break;
				}
        
        case MsgConstants.MSG_TWITTER_GET_USER_FEED_FINISHED:
        {
          Log.i(TAG, "handleMessage MSG_TWITTER_GET_USER_FEED_FINISHED");
          TweetStream feed = (TweetStream)msg.obj;
          int resultMessage = 207;
          // A feed for the user's own name is stored separately and reported as 208 instead of
          // 207.
          if (isMyUsername(feed.getUsername()))
          {
            Log.d(TAG, "is my feed");
            mMyFeed = feed;
            resultMessage = 208; //my feed finished
          }
          else
          {
            Log.d(TAG, "is an user feed");
            mUserFeed = feed;
          }
          
          //notify the listener
          if (mListener != null)
          {
            newMsg = mListener.obtainMessage(resultMessage);
            newMsg.arg2 = msg.arg2;
            newMsg.sendToTarget();
          }

          if (TwitterConstants.ERR_INVALID_USERNAME_PASSWORD == msg.arg2)
          {
            mLastRefreshFriendsFeed = 0;
            mLastRefreshPublicFeed = 0;
          }
          
          break;
        }        

				case MsgConstants.MSG_TWITTER_PROFILE_IMAGE_UPDATE:
				{					
					if (mListener != null)
					{
						newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_PROFILE_IMAGE_UPDATE);
						// arg1 is the tweet's index in the list the image thread was given; obj is
						// the image URL.
						newMsg.arg1 = msg.arg1;
						newMsg.obj = msg.obj;
						newMsg.sendToTarget();
					}
					break;
				}		
				
				case MsgConstants.MSG_TWITTER_POST_TWEET_FINISHED:
				{					
					if (mListener != null)
					{
						newMsg = mListener.obtainMessage(MsgConstants.MSG_TWITTER_POST_TWEET_FINISHED);
						newMsg.arg2 = msg.arg2;
						newMsg.sendToTarget();
					}
					break;
				}		

				default:
					super.handleMessage(msg);
				break;
			}
		}
	};	
	
}
