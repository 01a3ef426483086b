/*
 * On an incoming-call broadcast, wakes the device with a full wake lock that turns the screen on.
 * It then opens VoIPIncomingCall with the caller's number, as a new task that leaves no history or
 * recents entry. The lock is stored in the public static wl and is not released here.
 */
package com.ixronia.andrd.voip.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixronia.andrd.voip.ui.VoIPIncomingCall;

public class IncomingCallReceiver extends BroadcastReceiver {

	private PowerManager pm;
	public static PowerManager.WakeLock wl;

	@Override
	public void onReceive(Context context, Intent intent) {

		String remoteNumber = intent.getStringExtra("remote-number");
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.FULL_WAKE_LOCK, "callvista-incoming-call");
		wl.acquire();

		Intent i = new Intent(context.getApplicationContext(),
				VoIPIncomingCall.class);
		i.putExtra("remote-number", remoteNumber);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(i);
	}
}
