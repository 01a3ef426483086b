package com.ixronia.andrd.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixronia.andrd.data.DeviceData;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.connectivity.threads.CheckCreditThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The account manager singleton class, all functions in the manager
 * apply to the current logged in user and the current phone.
 */
public class AccountManager
{

    public static final String LOGGER_NAME = "ixronia";
    public static final String PROVISION_URL_PREFIX = "https://provision.voicecarrier.example";
    public static final String BASE_URL = "www.voicecarrier.example";
    public static final String BASE_DOMAIN = "voicecarrier.example";
    public static final String PREFS_NAME = "IxroniaSettings";
    public static final String PREF_CREDIT_BALANCE = "CreditBalance";
    public static final String PREF_CREDIT_CURRENCY = "CreditCurrency";
    public static final String PREF_CREDIT_LEVEL = "CreditLevel";
    public static final String PREF_SIP_PRINCIPAL = "SipPrincipal";
    public static final String PREF_SIP_DOMAIN = "SipDomain";
    public static final String PREF_SIP_PASSWORD = "SipPassword";
    public static final String PREF_PROVISION_IN_PROGRESS = "ProvisionInProgress";
    public static final String PREF_PROVISIONED = "Provisioned";
    public static final String PREF_USE_VOIP = "Use-Voip";
    public static final String PREF_TEST_MODE = "TestMode";
    public static final String PREF_TEST_BASE_URL = "TestBaseUrl";
    public static final String PREF_TWITTER_USERNAME = "TwitterUsername";
    public static final String PREF_TWITTER_PASSWORD = "TwitterPassword";
    public static final String PREF_VOIP_OPTIONS = "voip-options";
    public static final String PREF_SKYPE_ON_SETTING = "SkypeOnSetting";
    public static final String PREF_SHOW_SKYPE_HINT = "ShowSkypeHint";
    public static final String PREF_SHOW_CALL_HANDLER_WARNING = "ShowAppClashHint";
    /** Whether to show only the notification icon for WiFi signal strength changes */
    public static final String PREF_SHOW_ONLY_WIFI_NOTIFICATION = "0";
    /** Whether to show all notifications */
    public static final String PREF_SHOW_ALL_NOTIFICATIONS = "1";

    /** Whether to always ask during a call divert or never ask */
    public static final int PREF_OPTION_ALWAYS_ASK = 0;
    /**
     * This shares the value 0 with PREF_OPTION_ALWAYS_ASK. An intercept option left at this
     * default therefore makes getTpaEnabled() return true on GSM devices.
     */
    public static final int PREF_OPTION_INTERNATIONAL_CALLS = 0;
    public static final String PREF_OPTION_INTERNATIONAL_CALLS_STR = "0";
    public static final int PREF_OPTION_NEVER_ASK = 1;
    public static final int PREF_OPTION_NO_CALLS = 1;
    public static final String PREF_OPTION_NO_CALLS_STR = "1";
    public static final String PREF_INTERCEPT_OPTIONS = "InterceptOptions";

    public static final String PREF_CALL_INTERCEPT_OPTIONS = "InterceptPrompt";

    public static final String PREF_NOTIFICATION_OPTIONS = "NotificationOptions";

    // Call Intercept Options
    public static final String DEFAULT_CALL_INTERCEPT_SETTING = new Integer(
        CallInterceptSetting.INTERCEPT_WITH_PROMPT.ordinal()).toString();
    /**
     * Enum settings are stored as their ordinal in string form, so INTERCEPT_WITH_PROMPT is stored
     * as "0" and INTERNATIONAL_CALLS as "1". Reordering either enum changes what already stored
     * values mean.
     */
    public static final String DEFAULT_VOIP_SETTING = new Integer(VoIPSetting.INTERNATIONAL_CALLS.ordinal())
        .toString();
    public final boolean DEFAULT_SKYPE_ON_SETTING = false;

    /**
     * This is static and is only replaced by loadSettings(). Until then getBaseUrl() returns the
     * production host.
     */
    private static String mBaseURL = BASE_URL;

    /* The singleton instance for the account manager */
    private static AccountManager mAccountManager;

    
    /**
     * @return The singleton instance for the account manager
     */
    public static synchronized AccountManager getInstance()
    {
        // getInstance() is synchronized, so concurrent first calls still create only one instance.
        if (mAccountManager == null)
        {
            mAccountManager = new AccountManager();
        }
        return mAccountManager;
    }

    private SharedPreferences settings;

    private Context context;
    
    /* The credit currency from the server */
    private String mCreditCurrency;

    /* The credit balance from the server */
    private String mCreditBalance;

    private boolean mProvisioned;

    private boolean skypeOnSetting;

    /* The credit level from the server */
    private String mCreditLevel;

    /* The SIP principal part of the SIP ID */
    private String mSipPrincipal;

    /* The SIP domain part of the SIP ID */
    private String mSipDomain;

    /* The current SIP password */
    private String mSipPassword;

    /* The username for twitter credits */
    private String mTwitterUsername;

    /* The password for twitter credits */
    private String mTwitterPassword;

    /* Current state of provisioning */
    private boolean mProvisionInProgress = false;

    // message Handler

    private Handler mHandler = new Handler()
    {

        // The Handler is bound to the looper of the thread that first built the singleton. Relayed
        // messages are then delivered on each listener's own thread.
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case MsgConstants.MSG_CHECK_CREDIT_FAILED:

                    for (int i = 0; i < mListeners.size(); i++)
                    {

                        // A failed check is relayed with no payload.
                        Message newMsg = mListeners.get(i).obtainMessage(MsgConstants.MSG_CHECK_CREDIT_FAILED);

                        newMsg.sendToTarget();
                    }

                    break;

                case MsgConstants.MSG_CREDIT_BALANCE_UPDATE:

                    for (int i = 0; i < mListeners.size(); i++)
                    {

                        Message newMsg = mListeners.get(i).obtainMessage(MsgConstants.MSG_CREDIT_BALANCE_UPDATE);

                        // A balance update keeps the original obj, so every listener receives the
                        // same object.
                        newMsg.obj = msg.obj;
                        newMsg.sendToTarget();
                    }

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    // Listener

    private Handler mListener;

    // List of Listeners

    private List<Handler> mListeners = new ArrayList<Handler>();

    /** The testing mode that indicates whether the test server is set or not */
    private boolean mTestMode;

    /** The test base URL if mTestMode is true */
    private String mTestBaseURL;

    public enum VoIPSetting
    {
        ALL_CALLS, INTERNATIONAL_CALLS
    }

    public enum CallInterceptSetting
    {
        INTERCEPT_WITH_PROMPT, // prompt
        INTERCEPT_WITHOUT_PROMPT, // always
        NO_INTERCEPT // never
    }

    private String voipSetting;

    private String mInterceptOption;

    private String callInterceptSetting;

    private String mNotificationSetting;

    /**
     * Private constructor so that the constructor can only ever be called from here and it is set up as a singleton.
     */
    private AccountManager()
    {
    }

    /**
     * This must run before loadSettings() or saveSettings(), because both fields stay null until
     * it does. The application context is kept so that the singleton does not hold on to the
     * caller's context.
     */
    public void initialise(Context c)
    {
        settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        context = c.getApplicationContext();
        loadSettings();
    }

    /**
     * @return Configured base URL to be used in calls to server.
     */
    public static String getBaseUrl()
    {
        return mBaseURL;
    }

    /**
     * @return true if skype is enabled on the phone
     */
    public boolean getSkypeOnSetting()
    {
        return skypeOnSetting;
    }

    public void setSkypeOnSetting(boolean newSkypeOnSetting)
    {
        skypeOnSetting = newSkypeOnSetting;
        saveSettings();
    }

    /**
     * @return true if the device is provisioned.
     */
    public boolean isProvisioned()
    {
        return mProvisioned;
    }

    /**
     * @return SIP principal to use with successful provisioning.
     */
    public String getSipPrincipal()
    {
        return mSipPrincipal;
    }

    /**
     * @return SIP ID to use with successful provisioning.
     */
    public String getSipId()
    {
        return mSipPrincipal + "@" + AccountManager.BASE_DOMAIN;
    }

    /**
     * @return SIP password.
     */
    public String getSipPassword()
    {
        return mSipPassword;
    }

    public void setTwitterCredentials(Context c, String username, String password)
    {
        mTwitterUsername = username;
        mTwitterPassword = password;
        // Only the two Twitter keys are written here. Other unsaved in-memory changes are left
        // out.
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_TWITTER_USERNAME, username).putString(PREF_TWITTER_PASSWORD, password);
        editor.commit();
    }

    /**
     * @return Twitter username for the user.
     */
    public String getTwitterUsername()
    {
        return mTwitterUsername;
    }

    /**
     * @return Twitter password for the user.
     */
    public String getTwitterPassword()
    {
        return mTwitterPassword;
    }

    /**
     * Callback called when a successful provisioning message arrives.
     * 
     * @param sipPrincipal
     *        sip user
     * @param sipDomain
     *        VoIP provider's domain
     * @param sipPassword
     *        sip password
     * @return true always
     */
    public boolean onProvisioned(String sipPrincipal, String sipDomain, String sipPassword)
    {
        mSipPrincipal = sipPrincipal;
        mSipDomain = sipDomain;
        mSipPassword = sipPassword;
        mProvisioned = true;
        // The credentials are committed before the credit request is scheduled, so the background
        // request sees the saved state.
        saveSettings();

        // Each call starts a new Timer thread that runs requestCreditBalance() once, 15000 ms (15
        // s) later.
        Timer t = new Timer();
        t.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                requestCreditBalance();
            }
        }, 15000);
        return true;
    }

    /**
     * @return The SIP credit currency from the server.
     */
    public String getCreditCurrency()
    {
        return mCreditCurrency;
    }

    /**
     * @return The SIP credit balance.
     */
    public String getCreditBalance()
    {
        return mCreditBalance;
    }

    /**
     * @return The credit level from the server.
     */
    public String getCreditLevel()
    {
        return mCreditLevel;
    }

    /**
     * Requests the current credit balance from the server on a background thread.
     */
    public void requestCreditBalance()
    {

        // The thread reports back through mHandler, which relays to every registered listener.
        CheckCreditThread thread = new CheckCreditThread(mHandler);

        thread.start();
    }

    /**
     * @param listener
     */

    public void addListener(Handler listener)
    {

        // The contains check stops duplicates, so each listener gets one copy of every relayed
        // message.
        if (!mListeners.contains(listener))
        {

            mListeners.add(listener);
        }
    }

    /**
     * @param listener
     */

    public void removeListener(Handler listener)
    {

        if (mListeners.contains(listener))
        {

            mListeners.remove(listener);
        }
    }

    /**
     * @param listener
     */

    public void setListener(Handler listener)
    {

        mListener = listener;
    }

    public VoIPSetting getVoIPSetting()
    {
        try
        {
            VoIPSetting[] values = VoIPSetting.values();
            // A null, non-numeric or out-of-range value falls through to the catch block.
            Integer i = Integer.parseInt(voipSetting);
            return values[i];
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // if there is a problem with the value then reset it and
            // return an option
            voipSetting = Integer.toString(VoIPSetting.INTERNATIONAL_CALLS.ordinal());
            return VoIPSetting.INTERNATIONAL_CALLS;
        }
    }

    public void setVoIPSetting(String newSetting)
    {
        // does not call saveSettings()
        voipSetting = newSetting;
    }

    public boolean getTpaEnabled(Context c)
    {
        // Anything other than a GSM device reports this as disabled, whatever option is stored.
        if (DeviceData.DeviceType.GSM != DeviceData.getDeviceType(c))
        {
            // feature is not available for WiFi/voip only devices
            return false;
        }

        // True only when the stored intercept option is 0.
        return (getInterceptOption(c) == PREF_OPTION_ALWAYS_ASK);
    }

    public int getInterceptOption(Context c)
    {
        if (DeviceData.DeviceType.GSM != DeviceData.getDeviceType(c))
        {
            // feature is not available for WiFi/voip only devices
            return Integer.parseInt(PREF_OPTION_NO_CALLS_STR);
        }

        if (mInterceptOption != null)
        {
            // A non-numeric stored value throws NumberFormatException to the caller; it is not
            // caught here.
            return Integer.parseInt(mInterceptOption);
        }
        return Integer.parseInt(PREF_OPTION_INTERNATIONAL_CALLS_STR);
    }

    public int getNotificationOption(Context c)
    {
        if (mNotificationSetting != null)
        {
            // A non-numeric stored value throws NumberFormatException to the caller.
            return Integer.parseInt(mNotificationSetting);
        }
        return Integer.parseInt(PREF_SHOW_ONLY_WIFI_NOTIFICATION);
    }

    public CallInterceptSetting getInterceptPrompt()
    {
        try
        {
            CallInterceptSetting[] values = CallInterceptSetting.values();
            Integer i = Integer.parseInt(callInterceptSetting);
            // Bad or out-of-range values fall back to prompting without changing
            // callInterceptSetting.
            return values[i];
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return CallInterceptSetting.INTERCEPT_WITH_PROMPT;
        }
    }

    public boolean getProvisionInProgress()
    {
        return mProvisionInProgress;
    }

    /**
     * @param provisionInProgress
     *        is true while provisioning is in progress.
     */

    public void setProvisionInProgress(boolean provisionInProgress)
    {
        // This is held in memory only. saveSettings() never writes it, so it is false after a
        // restart.
        mProvisionInProgress = provisionInProgress;
    }

    public boolean getTestMode()
    {
        return mTestMode;
    }

    public void setTestMode(boolean testMode)
    {
        mTestMode = testMode;
    }

    public void loadSettings()
    {
        android.util.Log.i("AccountManager", "loadSettings");
        // This fallback reads through context, which is still null before initialise().
        if (settings == null)
            settings = context.getSharedPreferences(AccountManager.PREFS_NAME, Context.MODE_PRIVATE);

        voipSetting = settings.getString(AccountManager.PREF_VOIP_OPTIONS, DEFAULT_VOIP_SETTING);
        mProvisioned = settings.getBoolean(AccountManager.PREF_PROVISIONED, false);
        mSipPrincipal = settings.getString(AccountManager.PREF_SIP_PRINCIPAL, null);
        mSipDomain = settings.getString(AccountManager.PREF_SIP_DOMAIN, null);
        mSipPassword = settings.getString(AccountManager.PREF_SIP_PASSWORD, null);
        mCreditCurrency = settings.getString(AccountManager.PREF_CREDIT_CURRENCY, null);
        mCreditBalance = settings.getString(AccountManager.PREF_CREDIT_BALANCE, null);
        mCreditLevel = settings.getString(AccountManager.PREF_CREDIT_LEVEL, null);
        mInterceptOption = settings.getString(AccountManager.PREF_INTERCEPT_OPTIONS,
            AccountManager.PREF_OPTION_INTERNATIONAL_CALLS_STR);
        callInterceptSetting = settings.getString(AccountManager.PREF_CALL_INTERCEPT_OPTIONS,
            DEFAULT_CALL_INTERCEPT_SETTING);
        mTestMode = settings.getBoolean(AccountManager.PREF_TEST_MODE, false);
        // It defaults to the production host, so test mode with no stored URL still reaches
        // production.
        mTestBaseURL = settings.getString(AccountManager.PREF_TEST_BASE_URL, AccountManager.BASE_URL);
        // The static base URL follows the test-mode flag on every load.
        if (mTestMode) // if we are in test mode we want to use the test server url
        {
            mBaseURL = mTestBaseURL;
        }
        else
        {
            mBaseURL = AccountManager.BASE_URL;
        }
        mTwitterUsername = settings.getString(AccountManager.PREF_TWITTER_USERNAME, null);
        mTwitterPassword = settings.getString(AccountManager.PREF_TWITTER_PASSWORD, null);
        mNotificationSetting = settings.getString(AccountManager.PREF_NOTIFICATION_OPTIONS,
            AccountManager.PREF_SHOW_ONLY_WIFI_NOTIFICATION);
        skypeOnSetting = settings.getBoolean(AccountManager.PREF_SKYPE_ON_SETTING, DEFAULT_SKYPE_ON_SETTING);

    }

    /**
     * Every field is written, including nulls. The commit blocks until the values are stored.
     */
    public void saveSettings()
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AccountManager.PREF_VOIP_OPTIONS, voipSetting);
        editor.putBoolean(AccountManager.PREF_PROVISIONED, mProvisioned);
        editor.putString(AccountManager.PREF_SIP_PRINCIPAL, mSipPrincipal);
        editor.putString(AccountManager.PREF_SIP_DOMAIN, mSipDomain);
        editor.putString(AccountManager.PREF_SIP_PASSWORD, mSipPassword);
        editor.putString(AccountManager.PREF_CREDIT_CURRENCY, mCreditCurrency);
        editor.putString(AccountManager.PREF_CREDIT_BALANCE, mCreditBalance);
        editor.putString(AccountManager.PREF_CREDIT_LEVEL, mCreditLevel);
        editor.putString(AccountManager.PREF_INTERCEPT_OPTIONS, mInterceptOption);
        editor.putString(AccountManager.PREF_CALL_INTERCEPT_OPTIONS, callInterceptSetting);
        editor.putBoolean(AccountManager.PREF_TEST_MODE, mTestMode);
        editor.putString(AccountManager.PREF_TEST_BASE_URL, mTestBaseURL);
        editor.putString(AccountManager.PREF_TWITTER_USERNAME, mTwitterUsername);
        editor.putString(AccountManager.PREF_TWITTER_PASSWORD, mTwitterPassword);
        editor.putString(AccountManager.PREF_NOTIFICATION_OPTIONS, mNotificationSetting);
        editor.putBoolean(AccountManager.PREF_SKYPE_ON_SETTING, skypeOnSetting);
        editor.commit();
    }

    public void clearSettings()
    {
        // The test mode, test URL and Twitter credentials are not touched, so they survive a
        // clear.
        SharedPreferences.Editor editor = settings.edit();
        mProvisioned = false;
        editor.putString(AccountManager.PREF_VOIP_OPTIONS, DEFAULT_VOIP_SETTING);
        editor.putBoolean(AccountManager.PREF_PROVISIONED, mProvisioned);
        editor.putString(AccountManager.PREF_SIP_PRINCIPAL, null);
        editor.putString(AccountManager.PREF_SIP_DOMAIN, null);
        editor.putString(AccountManager.PREF_SIP_PASSWORD, null);
        editor.putString(AccountManager.PREF_SIP_PASSWORD, null);
        editor.putString(AccountManager.PREF_CREDIT_CURRENCY, null);
        editor.putString(AccountManager.PREF_CREDIT_BALANCE, null);
        editor.putString(AccountManager.PREF_CREDIT_LEVEL, null);
        editor.putString(AccountManager.PREF_INTERCEPT_OPTIONS,
            AccountManager.PREF_OPTION_INTERNATIONAL_CALLS_STR);
        editor.putString(AccountManager.PREF_CALL_INTERCEPT_OPTIONS, DEFAULT_CALL_INTERCEPT_SETTING);
        editor.putString(AccountManager.PREF_NOTIFICATION_OPTIONS,
            AccountManager.PREF_SHOW_ONLY_WIFI_NOTIFICATION);
        editor.putBoolean(AccountManager.PREF_SKYPE_ON_SETTING, false);
        editor.commit();

        // The reload runs after the commit, so the in-memory fields pick up the cleared values.
        loadSettings();
        CoreServiceLocator.getImManager().deleteImData();
    }

    public void resetToDefaultSettings()
    {

        voipSetting = DEFAULT_VOIP_SETTING;
        mInterceptOption = PREF_OPTION_INTERNATIONAL_CALLS_STR;
        callInterceptSetting = DEFAULT_CALL_INTERCEPT_SETTING;
        mNotificationSetting = AccountManager.PREF_SHOW_ONLY_WIFI_NOTIFICATION;
        // Provisioning and credit fields keep their current values. Only the four option fields
        // are reset.
        saveSettings();
    }
}
