/*
 * Walks a snapshot of a feed on a low-priority background thread and fetches each tweet author's
 * profile image that the shared TwitterManager image cache lacks. Each download that succeeds is
 * stored back in that cache, and one image-update message per tweet with an image URL goes to the
 * owner handler.
 */
package com.ixronia.andrd.twitter.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.andrd.utils.AppUtils;
import com.ixronia.common.MsgConstants;
import com.ixronia.twitter.data.Tweet;

import java.util.ArrayList;

public class TwitterFeedProfileImageThread extends Thread
{
	private Context c;
	private static final String TAG = "TwitterFeedProfileImageThread";
	private Handler mOwner;
	private ArrayList<Tweet> mTweets;
	
	
	/*
	 * Constructor
	 */
	public TwitterFeedProfileImageThread(Handler handler, ArrayList<Tweet> tweet, Context c)
	{
		this.c = c.getApplicationContext();
		mOwner = handler;
		// The shallow clone lets the caller replace or change its own list while this thread
		// iterates, but the Tweet objects themselves are shared.
		mTweets = (ArrayList)tweet.clone();
		setPriority(MIN_PRIORITY);
	}
	
	
	/*
	 * Called by running the thread
	 */
	@Override
	public void run()
	{
		int size = mTweets.size();
		Tweet tweet;
		String imageUrl;
		Bitmap profileImage;
		
		 //get any missing profile image
		for (int i=0; i<size; i++)
		{
			// Every tweet must carry a non-null user, because the URL is read from it.
			tweet = mTweets.get(i);
			
			//normal image
			imageUrl = tweet.getUser().getProfileImageUrl();
			if (imageUrl != null)
			{
				profileImage = TwitterManager.getInstance(c).getImageFromCache(imageUrl);
				if (profileImage == null)
				{
					profileImage = AppUtils.loadImageFromUrl(imageUrl);
					if (profileImage != null)
					{
						TwitterManager.getInstance(c).setImageToCache(imageUrl, profileImage);
					}
				}

				// Sent even if the download failed, so arg1 is the tweet's index in the snapshot
				// and obj its URL; the receiver re-reads the bitmap from the cache. For the fourth
				// tweet with URL u, arg1 is 3 and obj is u.
				Message msg = mOwner.obtainMessage(MsgConstants.MSG_TWITTER_PROFILE_IMAGE_UPDATE);
				msg.arg1 = i;
				msg.obj = imageUrl;
				msg.sendToTarget();
			}
		}
	}

	
}
