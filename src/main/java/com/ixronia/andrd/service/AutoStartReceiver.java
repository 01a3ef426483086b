/*
 * Runs after the device finishes booting: initialises the account and call log managers and the
 * call intercept controller with the application context, then starts AppService only when the
 * account is provisioned.
 */
package com.ixronia.andrd.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.call.CallInterceptController;
import com.ixronia.andrd.call.CallLogManager;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot-completed action does any work; every other action returns without side
		// effects.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Create/Initialise singletan managers/controllers needed to operate
			AccountManager.getInstance().initialise(context.getApplicationContext());
			CallLogManager.getInstance().initialise(context.getApplicationContext());
			
			CallInterceptController c=CallInterceptController.getInstance(context.getApplicationContext());
			c.initialise();
			
			boolean isProvisioned = AccountManager.getInstance().isProvisioned();
			if (isProvisioned) {
				// The explicit component names AppService in this package, whose onCreate in turn
				// starts the notification, IM and VoIP services.
				ComponentName comp = new ComponentName(context.getPackageName(), AppService.class.getName());
				context.startService(new Intent().setComponent(comp));
			}
		}
	}
}
