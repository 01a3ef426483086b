/*
 * Collects a username and password, stores them through AccountManager and returns ATTEMPT_LOGIN
 * to the screen that launched it. Leaving without signing in returns RESULT_CANCELED. When
 * launched after a failed login, it shows a warning and fills in the stored credentials.
 */
package com.ixronia.andrd.twitter.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;

public class TwitterSignInActivity extends ListActivity
{
    private EditText username = null;
    private EditText password = null;
    private Button signIn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_twitter_login);
        // Set first, so backing out reports RESULT_CANCELED and TwitterActivity finishes.
        setResult(RESULT_CANCELED);

        username = (EditText) findViewById(R.id.twitter_user);
        password = (EditText) findViewById(R.id.twitter_pwd);
        signIn = (Button) findViewById(R.id.twitter_sign_in);
        signIn.setOnClickListener(signInListener);

        // If there was a previous attempt to login and it failed, inflate message to warn user
        boolean invalidCreds = getIntent().getBooleanExtra(TwitterUiConstants.KEY_LAST_LOGIN_FAILED, false);
        // The flag defaults to false when the extra is missing, so a first launch shows no
        // warning.
        if(invalidCreds)
        {
            TextView invalidCredsMsg = (TextView) findViewById(R.id.invalid_creds_msg);
            // The credentials are filled in only when the layout contains the warning view.
            if(invalidCredsMsg != null)
            {
                invalidCredsMsg.setVisibility(TextView.VISIBLE);
                // Pre-Fill login information
                username.setText(AccountManager.getInstance().getTwitterUsername());
                password.setText(AccountManager.getInstance().getTwitterPassword());
            }
        }
    }

    private View.OnClickListener signInListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (R.id.twitter_sign_in == v.getId())
            {
                // Both fields are trimmed. If either is empty after trimming, the click does
                // nothing and the screen stays open.
                String user = username.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if(user.length() > 0
                   && pwd.length() > 0)
                {
                    AccountManager.getInstance().setTwitterCredentials(TwitterSignInActivity.this, user, pwd);
                    // Everything went OK. Can get back on TwitterHome
                    setResult(TwitterUiConstants.ATTEMPT_LOGIN);
                    finish();
                }
            }
        }
    };
}
