/*
 * Shows a Twitter user's profile from values in the launching intent's extras and loads that
 * user's tweets in the background. onCreate closes the activity at once when there are no extras.
 * Otherwise it fills a list header with the profile fields and calls refreshUserFeed, which starts
 * a TwitterUserFeedThread holding msgHandler and shows the progress dialog. When the handler gets
 * the feed-finished message, it removes the dialog and sets a list adapter over the tweets. The
 * stored username is used again by the menu to reply to this user or refresh the feed.
 */
package com.ixronia.andrd.twitter.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.andrd.twitter.thread.TwitterUserFeedThread;
import com.ixronia.common.MsgConstants;
import com.ixronia.twitter.data.TweetStream;

public class TwitterUserProfileActivity extends ListActivity
{
	private static final int DIALOG_PROGRESS      = 0;
	private ProgressDialog   progressDialog;
	private String          username;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread, where the dialog and list may be touched. Messages with
	 * any other what value fall through the switch and are ignored.
	 */
	private Handler         msgHandler            = new Handler()
	                                              {
							                              @Override
							                              public void handleMessage(Message msg)
							                              {
								                              switch (msg.what)
								                              {
									                              // User feed has been read
									                              case MsgConstants.MSG_TWITTER_GET_USER_FEED_FINISHED:
										                              // Cancel dialog
										                              if (progressDialog != null && progressDialog.isShowing())
											                              removeDialog(DIALOG_PROGRESS);

										                              // The feed thread is handed this handler; the
										                              // finished message is expected to carry a
										                              // TweetStream in obj, and any other object type
										                              // would throw ClassCastException here.
										                              TweetStream userFeed = (TweetStream) msg.obj;

										                              ListAdapter adapter = new TwitterUserFeedListAdapter(TwitterUserProfileActivity.this, userFeed.getTweets());
										                              setListAdapter(adapter);

										                              break;
								                              }
							                              }
						                              };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.e("****", getIntent().toString());

		// Bundle contaning data. In this case we expect to have the username
		Bundle extras = getIntent().getExtras();

		// Without extras there is no username to load, so the activity closes before inflating any
		// layout.
		if (extras == null)
		{
			finish();
			return;
		}

		// Setup UI
		setContentView(R.layout.layout_twitter_home);

		populateTwitterProfile(extras);
	}

	@Override
	protected void onDestroy()
	{
		// Cancel dialog
		if (progressDialog != null && progressDialog.isShowing())
			removeDialog(DIALOG_PROGRESS);

		// A still-showing progress dialog is removed before teardown so it does not outlive the
		// activity's window.
		super.onDestroy();
	}

	private void populateTwitterProfile(Bundle extras)
	{
		ListView lv = getListView();

		View headerView = android.view.View.inflate(this, R.layout.layout_twitter_profile, null);
        // The header is added here, before msgHandler later calls setListAdapter; ListView on
        // older Android releases rejects addHeaderView once an adapter is set, so this order
        // matters.
        lv.addHeaderView(headerView);
		
		String val = null;
		
		// User name 
		val = extras.getString("username");
		// The username drives both the feed request and the display name; when it is absent no
		// feed thread is started and the list stays empty.
		if (val != null)
		{
			refreshUserFeed(val);
			
			TextView userField = (TextView) findViewById(R.id.user_display_name);
			userField.setText(val);
		}
		// Kept even when null, because the reply and refresh menu options read it later.
		username = val;
		
		// User Image
		val = extras.getString("img-url");
		if (val != null)
		{
			ImageView iconField = (ImageView) findViewById(R.id.user_profile_img);
			// The bitmap is looked up in TwitterManager's image cache by its URL.
			iconField.setImageBitmap(TwitterManager.getInstance(this).getImageFromCache(val));
		}
		
		// User Bio
		val = extras.getString("bio");
		if (val != null)
		{
			TextView userBio = (TextView) findViewById(R.id.user_bio);
			userBio.setText(val);

			// Show row
			View row = findViewById(R.id.user_bio_row);
			// Optional rows are made visible only when their value is present, and the null check
			// lets a layout without the row pass.
			if (row != null)
				row.setVisibility(View.VISIBLE);
		}
		
		// User Full Name
		val = extras.getString("full-name");
		if (val != null)
		{
			TextView nameField = (TextView) findViewById(R.id.user_full_name);
			nameField.setText(val);
			nameField.setVisibility(View.VISIBLE);
		}
		
		// User Follower Count
		val = extras.getString("follower_count");
		if (username != null)
		{
			TextView followersField = (TextView) findViewById(R.id.user_followers);
			// The count text is used as given; for example "42" is shown as "42 followers".
			followersField.setText(String.valueOf(val) + " followers");
		}
		
		// User Location
		val = extras.getString("location");
		if (val != null)
		{
			TextView locField = (TextView) findViewById(R.id.user_location);
			locField.setText(val);
			
			// Show row
			View row = findViewById(R.id.user_location_row);
			if (row != null)
				row.setVisibility(View.VISIBLE);
		}
		
		// User Website
		val = extras.getString("web");
		if (val != null)
		{
			TextView webField = (TextView) findViewById(R.id.user_website);
			webField.setText(val);
			// Linkify then turns any web address in the text into a tappable link that opens it.
			webField.setVisibility(View.VISIBLE);

			// Added a native link to the website
			Linkify.addLinks(webField, Linkify.WEB_URLS);
			
			// Show row
			View row = findViewById(R.id.user_web_row);
			if (row != null)
				row.setVisibility(View.VISIBLE);

		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case DIALOG_PROGRESS:
				// Built only when showDialog asks for this id. The activity reuses it until
				// removeDialog discards it, after which the next showDialog builds a new one and
				// this field points at it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.refreshing_messages));
				progressDialog.setIndeterminate(true);
				// Cancelable lets the user close the dialog with Back; the feed thread keeps
				// running and its result still fills the list.
				progressDialog.setCancelable(true);
				dialog = progressDialog;
				break;

			default:
				// Any other id has no dialog here.
				dialog = null;
				break;
		}

		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Returned from posting a tweet
			case TwitterUiConstants.ACTIVITY_TWEET:
				// On return from a screen started with ACTIVITY_TWEET, the friends feed is
				// refreshed through TwitterManager with the argument true.
				TwitterManager.getInstance(this).refreshFriendsFeed(true);
				break;

			default:
				break;
		}
	}
	
	private void refreshUserFeed(String username)
	{
		// Start thread to get users feed 
		TwitterUserFeedThread thread = new TwitterUserFeedThread(msgHandler, username);
		// The thread starts before the dialog is shown. Both calls run on the UI thread, so the
		// handler cannot process the finished message until this method returns and the dialog
		// exists.
		thread.start();

		showDialog(DIALOG_PROGRESS);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.twitter_user_options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		// Handle item selection
		int itemId = item.getItemId();
		boolean ret = false;
		Intent intent = null;
		int request = 0;

		switch (itemId)
		{
			// Reply passes the profile's username to AddTweetActivity; a plain tweet sends no
			// extra. Both use request code 103.
			case R.id.reply_menu_option:
				intent = new Intent(this, AddTweetActivity.class);
				intent.putExtra("username", username);
				request = 103;
				ret = true;
				break;
			
			case R.id.tweet_menu_option:
				intent = new Intent(this, AddTweetActivity.class);
				request = 103;
				ret = true;
				break;
				
			case R.id.twitter_log_out_menu_option:
				// Logging out stores null credentials and then opens TwitterActivity; its request
				// code stays 0.
				AccountManager.getInstance().setTwitterCredentials(getApplicationContext(), null, null);
				intent = new Intent(this, TwitterActivity.class);
				ret = true;
				break;

			case R.id.twitter_refresh_menu_option:
				// Refresh reloads the feed for the stored username and leaves intent null, so no
				// activity is started.
				refreshUserFeed(username);
				ret = true;
				break;
		}

		// If ok navigate to the appropriate activity
		if (intent != null)
			startActivityForResult(intent, request);

		// The result is false for any item not matched above.
		return ret;
	}
}
