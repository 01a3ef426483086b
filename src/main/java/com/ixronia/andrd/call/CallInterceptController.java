package com.ixronia.andrd.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.service.PhoneBroadcastReceiver;

/**
 * Class which handles turning on and off the GSM Telephony broadcast receiver
 */
public class CallInterceptController implements Preference.OnPreferenceChangeListener {

    private static CallInterceptController instance;

    private Context context;

    /**
     * Get a singleton of the CallInterceptController
     * 
     * @param context
     *            The context in which the controller runs
     * @return A singleton CallInterceptController
     */
    public static CallInterceptController getInstance(Context context) {
        // Only the context passed on the first call is kept; later context arguments are ignored
        // for the life of the process.
        if (instance == null) {
            instance = new CallInterceptController(context);
        }
        return instance;
    }

    /**
     * Private constructor
     * 
     * @param context
     *            The current context
     */
    private CallInterceptController(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        try {
            // newValue must be a String holding an integer; any other value ends in the catch
            // below and returns false, which rejects the preference change.
            String stringValue = (String) newValue;
            int selectedValue = Integer.parseInt(stringValue);
            // Compares against the ordinal of NO_INTERCEPT, so stored values must follow the
            // enum's declaration order; any other number turns intercepting on.
            enableCallIntercept(selectedValue != AccountManager.CallInterceptSetting.NO_INTERCEPT.ordinal());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // If an exception occurred it may be because value is not an
            // integer, so discard the value
            result = false;
        }
        return result;
    }

    public void initialise() {
        // Turn on intercept based on a user's settings
        AccountManager.CallInterceptSetting callIntercept = AccountManager.getInstance().getInterceptPrompt();
        enableCallIntercept(callIntercept != AccountManager.CallInterceptSetting.NO_INTERCEPT);
    }

    /**
     * Enable call intercept in the Telephony application (see
     * PhoneBroadcastReceiver)
     * 
     * @param enable
     *            Whether intercepting is enabled or not
     */
    private void enableCallIntercept(boolean enable) {
        // A disabled receiver gets no broadcasts from the system; DONT_KILL_APP keeps this process
        // running while the component state changes.
        int state = (enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        PackageManager pm = context.getPackageManager();
        ComponentName gsmReceiver = new ComponentName(context, PhoneBroadcastReceiver.class);
        // Turn the GSM broadcast receiver on or off
        pm.setComponentEnabledSetting(gsmReceiver, state, PackageManager.DONT_KILL_APP);
    }
}
