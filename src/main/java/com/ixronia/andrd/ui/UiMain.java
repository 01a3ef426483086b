/*
 * Builds the main tabbed screen and routes background events to whichever screen is open. onCreate
 * strips the title bar, registers one Handler with the account, call and Twitter managers, adds
 * the tabs, picks the starting tab from the launch intent, and may show a one-time warning listing
 * other call-handling apps. That warning is gated both by an in-memory flag kept across
 * instance-state saves and by a "ShowAppClashHint" preference that the dialog's positive button
 * turns off for good. onDestroy unregisters the Handler from all three managers.
 */
package com.ixronia.andrd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.andrd.twitter.ui.AddTweetActivity;
import com.ixronia.andrd.twitter.ui.TwitterHomeActivity;
import com.ixronia.common.MsgConstants;

public class UiMain extends TabActivity {

	/**
	 * Int extra naming the tab index to open; it is ignored when the intent has the browsable
	 * category.
	 */
	public static final String KEY_ACTIVE_TAB_INDEX = "active-tab";
	/**
	 * String-array extra holding the app names shown in the warning dialog.
	 */
	public static final String KEY_GSM_CALL_HANDLERS = "names";
	
	// The Trufriends tab comes first only below SDK 5 (constructTabView); the others follow it.
	private static final int FIRST_TAB = Integer.parseInt(Build.VERSION.SDK) < 5 ? 1 : 0;
	/**
	 * Worked layout: below SDK 5 the order is Trufriends 0, dialler 1, call log 2, more 3; from
	 * SDK 5 it is dialler 0, call log 1, more 2, so index 0 then selects the dialler.
	 */
	public static int TRUFRIENDS_TAB = 0;
	public static int DIALLER_TAB = FIRST_TAB;
	public static int CALL_LOG_TAB = FIRST_TAB + 1;
	public static int MORE_TAB = FIRST_TAB + 2;
	
	private static final int DIALOG_CALL_HANDLER_WARNING = 0;
	private static final String KEY_SHOW_CLASH_HINT = "show-hint";
	/**
	 * Cleared by either dialog button and restored from the saved Bundle, so a rotation does not
	 * bring the warning back.
	 */
	private boolean showClashAppHint = true;
	private String[] clashApps = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before constructTabView puts content in the window, since Android rejects
		// window features requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setMessageListeners();

		constructTabView();

		showClashAppHint = true;
		if(savedInstanceState !=  null) {
			showClashAppHint = savedInstanceState.getBoolean(KEY_SHOW_CLASH_HINT, true);
		}

		// With no extra the default index 0 is used, which is the dialler tab from SDK 5 up.
		int activeTab = getIntent().getIntExtra(KEY_ACTIVE_TAB_INDEX, TRUFRIENDS_TAB);
		
		// A browsable launch always opens the More tab, overriding the extra.
		if(getIntent().hasCategory(Intent.CATEGORY_BROWSABLE)) {
			activeTab = MORE_TAB;
		}

		getTabHost().setCurrentTab(activeTab);

		//Retrieve the unsafe apps...
		clashApps = getIntent().getStringArrayExtra(KEY_GSM_CALL_HANDLERS);
		// The warning needs all four: not dismissed in this session, not turned off in
		// preferences, a non-empty list, and not a lone entry whose name contains "com.motorola".
		if(showClashAppHint && 
				showCallHandlerWarning() && 
				(clashApps != null && clashApps.length > 0) && 
				!(clashApps.length == 1 && clashApps[0].contains("com.motorola"))) {
			showDialog(DIALOG_CALL_HANDLER_WARNING);
		}
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Drops the managed dialog so it is not restored automatically; onCreate decides again
		// from the saved flag.
		removeDialog(DIALOG_CALL_HANDLER_WARNING);
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SHOW_CLASH_HINT, showClashAppHint);
	}

	private void constructTabView() {
		TabHost t = getTabHost();

		t.setPadding(0, 4, 0, 0);
		t.setBackgroundResource(R.drawable.background_tabs);

		if(Integer.parseInt(Build.VERSION.SDK) < 5){
			addTab(t, R.string.trufriends, R.drawable.tab_icon_trufriends_list, TrufriendsTab.class);
		}

		addTab(t, R.string.dialer, R.drawable.tab_icon_dialler_list, DiallerTab.class);
		addTab(t, R.string.call_log, R.drawable.tab_icon_call_log_list, CallLogTab.class);
		addTab(t, R.string.more, R.drawable.tab_icon_more_list, MoreTab.class);
	}

	/**
	 * The localized label is both the tab tag and its indicator text, so code selects tabs by
	 * index rather than by tag.
	 */
	private void addTab(TabHost t, int labelId, int iconId, Class<?> destination) {
		final String label = getString(labelId);
		final Drawable icon = getResources().getDrawable(iconId);

		TabHost.TabSpec tab = t.newTabSpec(label).setIndicator(label, icon).setContent(new Intent(this, destination));
		t.addTab(tab);
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		case DIALOG_CALL_HANDLER_WARNING:
			String appList = "";
			// Relies on clashApps being non-empty, which onCreate checks before calling
			// showDialog.
			int len = clashApps.length;
			// Joins names as a list: ["A","B","C"] becomes " A, B & C", ["A","B"] becomes " A &
			// B", and ["A"] becomes " A".
			for(int i = 0; i < len; i++){
				if(i != 0 && (len-1) != i){
					appList += ",";
				}else if(i != 0 && (len-1) == i){
					appList += " &";
				}
				appList += " "+clashApps[i];
			}
			View callHandlerHint = getLayoutInflater().inflate(R.layout.layout_app_clash_hint, null);
			TextView text = (TextView)callHandlerHint.findViewById(R.id.app_clash_message);
			String msg = getString(R.string.app_clash_message);
			msg += appList + ".";
			text.setText(msg);
			TextView secondText = (TextView)callHandlerHint.findViewById(R.id.app_clash_message_2);
			msg = getString(R.string.app_clash_message_2);
			msg += appList + " " + getString(R.string.app_clash_message_3);
			secondText.setText(msg);
			alertDialog = new AlertDialog.Builder(this)
			.setView(callHandlerHint)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.other_application_detected)
			.setPositiveButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Persists the opt-out, then removes the dialog so a later showDialog rebuilds
					// it rather than reusing this instance.
					showClashAppHint = false;
					dismissCallHandlerWarning();
					removeDialog(DIALOG_CALL_HANDLER_WARNING);
				}
			})
			.setNegativeButton(R.string.close_hint, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the in-memory flag changes, so the warning can appear again on the next
					// fresh launch.
					showClashAppHint = false;
				}
			})
			.create();
			break;
		default:
			// Unknown ids fall through to the framework, which returns null for them.
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	/**
	 * The file "IxroniaSettings" and key "ShowAppClashHint" must match dismissCallHandlerWarning
	 * and UiPreferences.
	 */
	private boolean showCallHandlerWarning() {
		SharedPreferences pref = getSharedPreferences("IxroniaSettings",MODE_PRIVATE);
		return pref.getBoolean("ShowAppClashHint", true);
	}

	private void dismissCallHandlerWarning() {
		// Same file and key as showCallHandlerWarning; commit writes synchronously before the
		// dialog closes.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("IxroniaSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("ShowAppClashHint", false);
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// The managers are singletons holding mHandler, which refers back to this activity;
		// clearing them stops messages reaching a destroyed screen.
		AccountManager.getInstance().setListener(null);
		CallManager.getInstance(this).setListener(null);
        TwitterManager.getInstance(this).setListener(null);
		super.onDestroy();
	}
	
	/* Handler for status */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created this activity; each case first checks that its
			// target screen's static instance exists, because that screen may not be open.
			switch (msg.what) {
			case MsgConstants.MSG_CALL_LOG_UPDATE: // call finished
			{
				if(CallLogTab.inst() != null){
					CallLogTab.inst().refresh();
				}
				// After a call ends, the credit balance is requested again.
				AccountManager.getInstance().requestCreditBalance();
			} 
            break;
                
            case MsgConstants.MSG_TWITTER_FRIENDS_UPDATE: // feed loaded
                if(TwitterHomeActivity.getInstance() != null) {
                    // Both this case and MSG_TWITTER_GET_FEED_FINISHED hand arg2 to the same
                    // feed-finished callback.
                    TwitterHomeActivity.getInstance().onGetFeedFinished(msg.arg2);
                }
                break;

            case MsgConstants.MSG_TWITTER_PROFILE_IMAGE_UPDATE: // user image downloaded
                if(TwitterHomeActivity.getInstance() != null) {
                    // The profile-image message carries an int in arg1 and a String in obj.
                    TwitterHomeActivity.getInstance().onUserImageDownloadComplete(msg.arg1, (String)msg.obj);
                }
                break;
                
            case MsgConstants.MSG_TWITTER_POST_TWEET_STARTED: // tweet post started
                if(AddTweetActivity.getInstance() != null) {
                    AddTweetActivity.getInstance().onPostStarted();
                }
                break;
                
            case MsgConstants.MSG_TWITTER_POST_TWEET_FINISHED: // tweet post finished
                if(AddTweetActivity.getInstance() != null) {
                    AddTweetActivity.getInstance().onPostFinished(msg.arg2);
                }
                break;
                
            case MsgConstants.MSG_TWITTER_GET_FEED_STARTED: // feed load started
                if(TwitterHomeActivity.getInstance() != null) {
                    TwitterHomeActivity.getInstance().onGetFeedStarted();
                }
                break;
                
            case MsgConstants.MSG_TWITTER_GET_FEED_FINISHED: // feed loaded
                if(TwitterHomeActivity.getInstance() != null) {
                    TwitterHomeActivity.getInstance().onGetFeedFinished(msg.arg2);
                }
                break;
                
			default:
				Log.d("UiMain", "**** Unknown messsage");
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Will associate this activity with any messages that will be sent from 
	 * the Account/Call or Twitter managers.
	 */
	public void setMessageListeners() {
	    AccountManager.getInstance().setListener(mHandler);
        // All three managers share one Handler, so every manager message goes through
        // handleMessage.
        CallManager.getInstance(this).setListener(mHandler);
        TwitterManager.getInstance(this).setListener(mHandler);
	}
}
