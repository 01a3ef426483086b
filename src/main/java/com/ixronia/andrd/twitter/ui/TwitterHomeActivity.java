/*
 * Shows the signed-in user's timeline and requests refreshes from TwitterManager. The manager
 * calls back onGetFeedStarted, onGetFeedFinished and onUserImageDownloadComplete on the instance
 * kept in a static field. When a feed finishes, a new list adapter replaces the old one, while a
 * 401 reports LOGIN_FAILED to the launching activity and closes this screen. The options menu can
 * refresh, open the compose screen, or clear the stored credentials and restart the sign-in flow.
 * A long click on a tweet opens a menu to view its author's profile or reply.
 */
package com.ixronia.andrd.twitter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.twitter.data.Tweet;

import java.net.HttpURLConnection;

/**
 * Twitter Home Activity
 * Shows the timeline of followed users
 *
 */
public class TwitterHomeActivity extends ListActivity
{
    // Static Constants.
    //
    private static final int DIALOG_PROGRESS = 0;
    /**
     * Built once by onCreateDialog. tweetSelectionListener acts on the item the user picks.
     */
    private static final int DIALOG_TWEET_OPTIONS = 1;

    // Member fields
    //
    private static TwitterHomeActivity self;
    /**
     * Set by the long-click listener just before the options dialog opens, and read by
     * tweetSelectionListener as an adapter position.
     */
    private static int selectedTweetIndex;
    /**
     * Kept so onGetFeedFinished can dismiss the spinner directly. It stays null until the first
     * progress dialog is built.
     */
    private ProgressDialog progressDialog;


    /**
     * Returns the HomeActivity object
     * @return Activity instance
     */
    public static TwitterHomeActivity getInstance()
    {
        return self;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stored so the manager's callbacks can find this screen through getInstance.
        self = this;
        setContentView(R.layout.layout_twitter_home);

        // Invoked when user selects an option on a Long Click over a tweet
        ListView lv = getListView();
        lv.setOnItemLongClickListener(longClickListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every resume requests a refresh with false. The menu refresh and a return from composing
        // pass true instead.
        TwitterManager.getInstance(this).refreshFriendsFeed(false);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_PROGRESS:
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.refreshing_messages));
                progressDialog.setIndeterminate(true);
                // The user can close the spinner. onGetFeedFinished checks isShowing before
                // dismissing, so a closed spinner is left alone.
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            }
            case DIALOG_TWEET_OPTIONS:
            {
                // In tweetSelectionListener, item 0 of this list opens the author's profile and
                // item 1 starts a reply.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.tweet_options).setItems(
                        R.array.twitter_contact_options, tweetSelectionListener).create();
                break;
            }
            default:
                dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case TwitterUiConstants.ACTIVITY_TWEET:
                // Only the compose screen started from the menu uses this request code. A reply
                // opened from the tweet options uses startActivity, so it causes no refresh here.
                TwitterManager.getInstance(this).refreshFriendsFeed(true);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.twitter_home_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        int itemID = item.getItemId();

        Intent i = null;
        // The request code stays 0 unless composing, and only ACTIVITY_TWEET triggers a refresh in
        // onActivityResult.
        int activityToStart = 0;
        boolean ret = false;
        switch (itemID)
        {
            case R.id.twitter_refresh_menu_option:
                TwitterManager.getInstance(this).refreshFriendsFeed(true);
                ret = true;
                break;
            case R.id.tweet_menu_option:
                i = new Intent(this, AddTweetActivity.class);
                activityToStart = TwitterUiConstants.ACTIVITY_TWEET;
                ret = true;
                break;
            case R.id.twitter_log_out_menu_option:
                // Clears the stored username and password, then starts the flow again through
                // TwitterActivity.
                AccountManager.getInstance().setTwitterCredentials(getApplicationContext(), null, null);
                i = new Intent(this, TwitterActivity.class);
                ret = true;
                break;
        }//finishes the switch menu

        if (i != null)
            startActivityForResult(i, activityToStart);

        // True for the three handled items; any other item is reported as not handled.
        return ret;
    }

    private ListView.OnItemLongClickListener longClickListener = new ListView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
        {
            // Remembers the row so the options dialog can read it after the user picks an item.
            selectedTweetIndex = position;
            showDialog(DIALOG_TWEET_OPTIONS);
            // Returning true consumes the long click, so no normal click follows it.
            return true;
        }
    };

    /**
     * Once the profile image is downloaded, this method will update the UI accordingly
     * @param pos Position of the tweet
     * @param imgUrl Image that was downloaded
     */
    public void onUserImageDownloadComplete(int pos, String imgUrl)
    {
        ListView lv = getListView();
        // pos is the tweet's position in the list; its row, when shown, is that many children past
        // the first visible one. A row not shown gives null and nothing is updated.
        LinearLayout LL = (LinearLayout) lv.getChildAt(pos - lv.getFirstVisiblePosition());
        if (LL != null)
        {
            // Assumes the row layout's first child is the icon ImageView.
            ImageView img = (ImageView) LL.getChildAt(0);
            // Shows the bitmap now cached for imgUrl.
            img.setImageBitmap(TwitterManager.getInstance(this).getImageFromCache(imgUrl));
        }
    }

    /**
     * Called once the initialization of the getFeed operation is started.
     */
    public void onGetFeedStarted()
    {
        showDialog(DIALOG_PROGRESS);
    }

    /**
     * Once getFeed is finished, this method will refresh the UI list with new feeds.
     */
    public void onGetFeedFinished(int err)
    {
        // The spinner may never have been built, or the user may already have closed it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Check if need to show the login page again
        // User if not authorized
        if(HttpURLConnection.HTTP_UNAUTHORIZED == err)
        {
            // TwitterActivity treats LOGIN_FAILED as a failed login. On its next resume it shows
            // sign-in with the warning and the credentials filled in.
            setResult(TwitterUiConstants.LOGIN_FAILED);
            finish();
        }
        else // Set the new list
            setListAdapter(new TwitterFriendsFeedListAdapter(this, TwitterManager.getInstance(this).getFriendsFeed()));
    }

    private DialogInterface.OnClickListener tweetSelectionListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Intent i = null;
            // The position stored by the long click selects the tweet from the current adapter.
            Tweet tweet = (Tweet) getListAdapter().getItem(selectedTweetIndex);
            switch (which)
            {
                case 0:
                    i = new Intent(TwitterHomeActivity.this, TwitterUserProfileActivity.class);
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_USERNAME, tweet.getUser().getUsername());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_NAME, tweet.getUser().getName());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_BIO, tweet.getUser().getDescription());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_PROFILE_IMG_URL, tweet.getUser().getProfileImageUrl());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_LOCATION, tweet.getUser().getLocation());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_FOLLOWERS, tweet.getUser().getFollowersCount());
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_WEB, tweet.getUser().getUrl());
                    break;

                case 1:
                    i = new Intent(TwitterHomeActivity.this, AddTweetActivity.class);
                    // Passes the author's username under "username", the same key AddTweetActivity
                    // reads to fill in a reply mention.
                    i.putExtra(TwitterUiConstants.KEY_TWITTER_USERNAME, tweet.getUser().getUsername());
                    break;
            }//finishes the inner switch
            // Any other choice leaves i null, so nothing opens.
            if (i != null)
                startActivity(i);
        }
    };
}
