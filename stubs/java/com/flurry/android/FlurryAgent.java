package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which cannot be had here: it takes the calls that
 * UserLogging makes and sends nothing anywhere.
 */
public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
