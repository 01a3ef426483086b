/*
 * Checks outgoing-call broadcasts and, when CallManager says the dialled number should be
 * intercepted, cancels the system call and opens InterceptedCallActivity with the number instead.
 * It does nothing unless AppService is running and the account is provisioned.
 */
package com.ixronia.andrd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallManager;
import com.ixronia.andrd.ui.InterceptedCallActivity;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Test validity of service
		if(AppService.getInstance() == null) {
			return;
		}
		// test provisioning state
		boolean isProvisioned = AccountManager.getInstance().isProvisioned();
		if (!isProvisioned) { 
			return;
		}
		// test Intercept State
		boolean interceptCall = AppService.getInstance().getInterceptCall();
		// A false flag lets exactly this one call through and re-arms interception for the next
		// one.
		if (!interceptCall) {
			AppService.getInstance().setInterceptCall(true);
			return;
		}
		// Test Intent for validity
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		String originalIntentUri = intent.getStringExtra("android.phone.extra.ORIGINAL_URI");
		if (number != null && CallManager.getInstance(context).shouldInterceptCall(number, originalIntentUri)) {
			// A null result cancels the outgoing call the broadcast announces.
			setResultData(null);
	        Intent interceptCallIntent = new Intent(context, InterceptedCallActivity.class);
	        // NEW_TASK is required because the activity is started from a receiver context, not
	        // from an activity.
	        interceptCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
	        interceptCallIntent.putExtra("phoneNumber", number);
	        context.startActivity(interceptCallIntent);
		} 
	}
}
