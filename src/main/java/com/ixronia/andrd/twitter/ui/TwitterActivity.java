/*
 * Routes between sign-in and the home timeline. On each resume it starts the home screen if the
 * manager reports an activated account and the last login did not fail; otherwise it starts
 * sign-in and passes the failure flag. Result codes from those screens update lastLoginFailed, and
 * any other result closes this screen.
 */
package com.ixronia.andrd.twitter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixronia.andrd.data.UserLogging;
import com.ixronia.andrd.twitter.manager.TwitterManager;

/**
 * Twitter Activity
 *
 */
public class TwitterActivity extends Activity
{
    private boolean lastLoginFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Last login worked fine by default
        lastLoginFailed = false;
        UserLogging.userEvent("Twitter did load");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Check if user is already logged
        Intent i;
        if(TwitterManager.getInstance(this).isActivated() && !lastLoginFailed)
            i = new Intent(this, TwitterHomeActivity.class);
        else
        {
            i = new Intent(this, TwitterSignInActivity.class);
            i.putExtra(TwitterUiConstants.KEY_LAST_LOGIN_FAILED, lastLoginFailed);
        }

        // This runs on every resume, including a return from a child screen, so the next screen is
        // launched again unless onActivityResult finished this one.
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(resultCode)
        {
            case TwitterUiConstants.ATTEMPT_LOGIN:
                lastLoginFailed = false;
                break;
            case TwitterUiConstants.LOGIN_FAILED:
                // Do not go back to Twitter Home for now
                lastLoginFailed = true;
                break;
            // RESULT_CANCELED lands here, so backing out of sign-in or home ends the whole flow.
            // Sign-in sets that code up front.
            default:
                finish();
        }
    }
}
