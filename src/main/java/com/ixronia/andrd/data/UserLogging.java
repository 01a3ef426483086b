/*
 * Sends user analytics through FlurryAgent via static methods. setUp must run first, because it
 * stores the context every other method needs; until then the other methods do nothing.
 */
package com.ixronia.andrd.data;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class UserLogging {

    private static Context context = null;
    private static String loggingkey = "YOUR_FLURRY_API_KEY";

    public static void setUp(Context c) {
        context = c;
        FlurryAgent.setLogEnabled(false);
        // This is one minute in milliseconds: a session restarted within that time is joined to
        // the previous one.
        FlurryAgent.setContinueSessionMillis(1000 * 60);
        FlurryAgent.onStartSession(context, loggingkey);
        FlurryAgent.onEndSession(context);
    }

    /**
     * Each event opens and closes its own session around it.
     */
    public static void userEvent(String event) {
        if (context != null) {
            FlurryAgent.onStartSession(context, loggingkey);
            FlurryAgent.onEvent(event);
            FlurryAgent.onEndSession(context);
        }
    }

    public static void startSession() {
        if (context != null) {
            FlurryAgent.onStartSession(context, loggingkey);
        }
    }

    public static void endSession() {
        if (context != null) {
            FlurryAgent.onEndSession(context);
        }
    }

}
