/*
 * Acts as an invisible trampoline for an intercepted outgoing call: it reads the number from its
 * extras and checks the account's intercept prompt setting. Depending on that setting it either
 * starts CallSetup directly or shows InterceptOptionsActivity so the user can choose. Both targets
 * are started for a result, and any result closes this activity.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixronia.andrd.account.AccountManager;

public class InterceptedCallActivity extends Activity {

	public final static String KEY_PHONE_NUMBER = "phoneNumber";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		// Defaults to empty when there are no extras; if extras exist but lack the key, getString
		// returns null instead.
		String phoneNumber = ""; 
		if (bundle != null) {
			phoneNumber = bundle.getString(KEY_PHONE_NUMBER);
		}
		
		doPhoneCall(phoneNumber);		
	}
	

	private void doPhoneCall(String number) {
		
		AccountManager.CallInterceptSetting prompt = AccountManager.getInstance().getInterceptPrompt();
		// Only INTERCEPT_WITHOUT_PROMPT skips the options screen, and every other setting shows
		// it; this direct path sets no call-type extra, unlike the options screen's choices.
		if (prompt == AccountManager.CallInterceptSetting.INTERCEPT_WITHOUT_PROMPT) {
			Intent intent = new Intent(this, CallSetup.class);
			intent.putExtra("phoneNumber", number);
			// Both flags keep the launched screen out of the back stack and the recents list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(this,InterceptOptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra(InterceptOptionsActivity.KEY_PHONE_NUMBER, number);
			startActivityForResult(intent, 0);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes whatever the request or result code, so this activity lasts only as long as the
		// screen it launched.
		finish();
	}
	
	
}
