/*
 * Lets the user write and post a tweet. Each edit updates a remaining-character counter and turns
 * the post button on or off, and the post button hands the current text to TwitterManager. The
 * running instance is kept in a static field so the manager's callbacks can reach it.
 * onPostStarted shows a progress dialog, and onPostFinished dismisses it and then either shows an
 * error alert or closes the screen. When started with a username extra, the text begins as a reply
 * mention.
 */
package com.ixronia.andrd.twitter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.twitter.manager.TwitterConstants;

import java.net.HttpURLConnection;

public class AddTweetActivity extends Activity implements TextWatcher
{
    private static final String TAG = "AddTweetActivity";

    private static final int PROGRESS_DLG = 1;
    private static final int DIALOG_ERR_INVALID_USERNAME_PASSWORD = 2;
    private static final int DIALOG_ERR_POST_FAILED = 3;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the screen is
     * created and after it is destroyed.
     */
    private static AddTweetActivity mAddTweetActivity;
    private TextView mCounterView;
    private EditText mTweetTextView;
    private Button mPostBtn;
    /**
     * Mirrors the editor's text. onTextChanged refreshes it on every edit, and it is the text the
     * post button sends.
     */
    private String mTweetText;
    /**
     * onPostStarted sets this before calling showDialog, because onCreateDialog reads it when it
     * builds the progress dialog.
     */
    private String mProgressMessage;

    /**
     * Get the instance of the tweet activity.
     * @return AddTweetActivity
     */
    public static AddTweetActivity getInstance()
    {
        return mAddTweetActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_add_tweet);
        mAddTweetActivity = this;
        mTweetText = "";
        mTweetTextView = (EditText) findViewById(R.id.tweet);
        mTweetTextView.addTextChangedListener(this);
        mCounterView = (TextView) findViewById(R.id.counter);
        mPostBtn = (Button)findViewById(R.id.btn_send);
        mPostBtn.setOnClickListener(btnListener);
        // Starts disabled because the editor is empty. The listener is registered above, so
        // setting the reply prefill below triggers onTextChanged, which enables the button again.
        enablePostTweetButton(false);
        Button discardBtn = (Button) findViewById(R.id.btn_discard);
        discardBtn.setOnClickListener(btnListener);

        // Checking for username in the extras, this is passed when replying to a user.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            String username = extras.getString("username");
            if(username != null)
            {
                // For a username of bob the text becomes "@bob ", with a trailing space so the
                // message can follow directly.
                mTweetText = "@" + username + " ";
                mTweetTextView.setText(mTweetText);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        mAddTweetActivity = null;
        super.onDestroy();
    }

    private View.OnClickListener btnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_send:
                {
                    // Passes this activity so the manager can call back onPostStarted and
                    // onPostFinished. mTweetText holds the text as of the last edit.
                    TwitterManager.getInstance(AddTweetActivity.this).postTweet(mAddTweetActivity, mTweetText);
                    break;
                }
                case R.id.btn_discard:
                {
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s)
    {
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        Log.v(TAG, "onTextChanged");
        CharSequence text = mTweetTextView.getText();
        mTweetText = text.toString();
        int len = mTweetText.length();
        // Counts down from 140: after 3 typed characters the counter shows 137.
        String counter = "" + (140 - len);
        mCounterView.setText(counter);

        // Empty text disables posting, and any non-empty text enables it.
        if(len == 0) {
            enablePostTweetButton(false);
        }
        else if(len > 0) {
            enablePostTweetButton(true);

        }
    }

    /**
     * Notify the UI that posting has initialized.
     */
    public void onPostStarted()
    {
        mProgressMessage = getString(R.string.posting_message);
        // A managed dialog: showDialog builds it through onCreateDialog the first time this id is
        // used and reuses it afterwards.
        showDialog(PROGRESS_DLG);
    }

    /**
     * Notify the UI that posting has finished.
     */
    public void onPostFinished(int err)
    {
        // Removing the dialog
        dismissDialog(PROGRESS_DLG);

        // A 401 or a failed post (12) keeps the screen open, with its error; a post that went
        // through closes it.
        if(err == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showDialog(DIALOG_ERR_INVALID_USERNAME_PASSWORD);
        }
        else if(err == TwitterConstants.ERR_HTTP_BAD_RESPONSE) {
            showDialog(DIALOG_ERR_POST_FAILED);
        }
        else {
            // Any code other than the two errors, including success, closes the screen.
            finish();
        }
    }

    /**
     * Create dialogs for progress and errors
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id) {
            case PROGRESS_DLG: {
                ProgressDialog pd = new ProgressDialog(this);
                // Takes the message prepared by onPostStarted. Because the dialog is built only
                // once, later posts reuse this text.
                pd.setMessage(mProgressMessage);
                pd.setIndeterminate(true);
                // The user can close the spinner with the back key, and onPostFinished still calls
                // dismissDialog when the post ends.
                pd.setCancelable(true);
                dialog = pd;
                break;
            }
            case DIALOG_ERR_INVALID_USERNAME_PASSWORD:
            case DIALOG_ERR_POST_FAILED: {
                // Both error ids share one alert and differ only in the message: a network error
                // for a failed post, or invalid credentials for a 401.
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.twitter_error)
                        .setMessage(id == DIALOG_ERR_POST_FAILED ? R.string.network_error : R.string.err_invalid_username_password)
                        .setPositiveButton(R.string.ok, null)
                        .create();
                break;
            }
             default: {
                 dialog = null;
                 break;
             }
        }
        return dialog;
    }

    /**
     * Enable/disable the Tweet button
     */
    private void enablePostTweetButton(boolean enable) {
        mPostBtn.setEnabled(enable);
    }
}
