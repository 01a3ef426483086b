package com.ixronia.andrd.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixronia.andrd.R;
import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.common.MsgConstants;
import com.ixronia.connectivity.threads.LoadCountryDialInfoThread;

import java.util.Hashtable;

/**
 * Singleton that has some functions that act on call events
 */
public class CallManager {
    /**
     * Delay in ms after the phone goes idle before the native call log is read, so the finished
     * call has time to appear in it.
     */
    private static final int DELAY_UPDATE_CALL_LOG = 3000;

    // Singleton
    private static CallManager mCallManager;

    // Attributes
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private int mInitVol;

    private TelephonyManager mTelephonyManager;
    private String mWormholeNumber = null;
    private String mTargetNumber = null;

    // Event listener (we rely on CallListener events)
    private Handler mListener = null;

    private Context context = null;
    private Hashtable<String, CountryDialInformation> mTranslation;

    /**
     * Returns the singleton CallManager
     * 
     * @param context
     *            The app context
     * @return The singleton CallManager
     */
    public static synchronized CallManager getInstance(Context context) {
        // The application context is used so the singleton holds no activity.
        if (mCallManager == null) {
            // Set the context as the application context to ensure that it
            // doesn't get killed
            mCallManager = new CallManager(context.getApplicationContext());
        }
        return mCallManager;
    }

    /**
     * Default CallManager constructor
     * 
     * @param context
     *            The current context (application)
     */
    private CallManager(Context context) {
        this.context = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // A background thread fills the same Hashtable. Lookups made before it finishes find no
        // country, and the checks then treat the network as unknown.
        loadInternationalDiallingInfo();

        // Default media player used to notify the user that their call is active
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The music volume is saved before the prompt raises it, so it can be restored.
        mInitVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // create returns null if the sound can't be prepared; every use checks mMediaPlayer for
        // null.
        mMediaPlayer = MediaPlayer.create(context, R.raw.tf_settingup);

        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Puts the music stream back to the volume saved before the prompt played.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mInitVol, 0);
                }
            });
        }
    }

    /**
     * Called when an outgoing call starts
     * 
     * @param wormholeNumber
     *            Wormhole number used to make the outgoing call
     * @param targetNumber
     *            The original number that should be called
     */
    public void onCallStarted(String wormholeNumber, String targetNumber) {
        UserLogging.userEvent("TPA call made");
        // Numbers are stored before the prompt plays; isCalling() and the idle handling depend on
        // them.
        setWormholeNumber(wormholeNumber);
        setTargetNumber(targetNumber);
        playCallSetupFeedback();
    }

    /**
     * The CallListener registers with the CallManager so it can inform it when
     * a call ends
     * 
     * @param listener
     *            The listener interested in call events
     */
    public void setListener(Handler listener) {
        mListener = listener;
    }

    /**
     * Wormhole number used to make the call
     * 
     * @return The wormhole number used in the last call
     */
    public String getWormholeNumber() {
        return mWormholeNumber;
    }

    /**
     * The target number to be called by the user
     * 
     * @return The last target number entered by the user
     */
    public String getTargetNumber() {
        return mTargetNumber;
    }

    /**
     * Called when the user is in the process of calling
     * 
     * @return true if the user is in the process of calling, otherwise returns
     *         false
     */
    public Boolean isCalling() {
        // A non-null target number means a wormhole call is pending; onCallEnded and onCallFailed
        // clear it.
        return mTargetNumber != null;
    }

    /**
     * Called when a call ends to reset the local call attributes
     */
    public void onCallEnded() {
        setWormholeNumber(null);
        setTargetNumber(null);
    }

    /**
     * Called when a call fails to succesfully connect
     */
    public void onCallFailed() {
        setWormholeNumber(null);
        setTargetNumber(null);
    }

    /*
     * Function that checks if a call should be intercepted or not
     */
    public boolean shouldInterceptCall(String phoneNumber, String callUri) {
        // Checks in order: emergency number, voicemail, TPA override, VoIP for all calls, then the
        // international checks. The first match decides.
        boolean interceptMakeCall = false;

        // Do no translate if number is an emergency number.
        if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
            interceptMakeCall = false;

        } else if (callUri.contains("voicemail:")) { // no interception for dialing voicemail number
            interceptMakeCall = false;

        } else {
            // retrive the user's VoIP settings and TPA based on their preference to find out if the call should be intercepted
            AccountManager.VoIPSetting voipSetting = AccountManager.getInstance().getVoIPSetting();
            int tpaSetting = AccountManager.getInstance().getInterceptOption(context.getApplicationContext());

            // user override for TPA has been set
            if (1 == tpaSetting) {
                interceptMakeCall = false; // no interception for the outgoing call
            }
            // intercept all voip calls
            else if (AccountManager.VoIPSetting.ALL_CALLS == voipSetting) {
                interceptMakeCall = true;
            }
            // only interecept international calls based on user's settings
            else {
                boolean isInternationalForVoIP = false;
                boolean isInternationalForTPA = false;

                // if voip international setting is set and the destination
                // number is international
                // still need to treat TPA differently if they have other
                // settings that they would prefer

                if (AccountManager.VoIPSetting.INTERNATIONAL_CALLS == voipSetting
                        && isCallInternational(phoneNumber, CallType.VOIP) == true) {
                    isInternationalForVoIP = true;
                }

                // if tpa international setting is set and the destination
                // number is international
                // need to treat TPA differently if they have other settings
                // that they would prefer
                if (tpaSetting == 0 && isCallInternational(phoneNumber, CallType.TPA) == true) {
                    isInternationalForTPA = true;
                }

                if (isInternationalForVoIP || isInternationalForTPA) {
                    // if either setting is set then intercept outgoing call
                    interceptMakeCall = true;
                }
            }
        }
        return interceptMakeCall;
    }

    /**
     * Play the call-setting up prompt
     */
    private void playCallSetupFeedback() {
        if (mMediaPlayer != null) {
            setDeviceVolume();
            mMediaPlayer.start();
        }
    }

    /**
     * Sets the volume so the call initiation prompt is loud enough
     */
    private void setDeviceVolume() {
        // The music stream is set to the voice-call volume so the prompt is heard at call level.
        // The old music volume is saved first and restored when playback completes.
        mInitVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
    }

    /**
     * Load country data, separated from constructor so it can be done in its
     * own thread
     */
    public void loadInternationalDiallingInfo() {
        // Only the first call creates the table and starts the thread; later calls do nothing.
        if (mTranslation == null) {
            mTranslation = new Hashtable<String, CountryDialInformation>();
            Thread thread = new LoadCountryDialInfoThread(mTranslation, context);
            thread.start();
        }
    }

    /**
     * Check if a phone number is international, depending on its CallType:
     * VOIP: optimise for reduced cost * TPA: optimise for not having a local
     * connectivity point available
     * 
     * @param number
     *            Number to check
     * @param callType
     *            Method of routing the call
     * @return True if the number is international for a CallType, otherwise
     *         returns false
     */
    public boolean isCallInternational(String number, CallType callType) {
        String netIso = mTelephonyManager.getNetworkCountryIso();
        String simIso = mTelephonyManager.getSimCountryIso();
        // The TPA variant also counts numbers in the SIM's country as home.
        InternationalCallCheck calls = (CallType.TPA == callType) ? new InternationalTPACallCheck(netIso, simIso, mTranslation)
                : new InternationalCallCheck(netIso, simIso, mTranslation);
        return calls.isCallInternational(number);
    }

    /**
     * Enumerated type used to determine a number that is being called
     */
    public enum CallType {
        TPA, VOIP
    }

    /**
     * Sets the Wormhole number used for the call
     * 
     * @param mWormholeNumber
     *            Wormhole number used to make the call
     */
    private void setWormholeNumber(String mWormholeNumber) {
        this.mWormholeNumber = mWormholeNumber;
    }

    /**
     * Sets the original number that the user attempted to call
     * 
     * @param mTargetNumber
     *            The orignal number the user wants to call
     */
    private void setTargetNumber(String mTargetNumber) {
        this.mTargetNumber = mTargetNumber;
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Not used
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Called each time outgoing call ends. Used to update the call
                // list
                if (isCalling()) {
                    // The message code must match the case in mHandler, which forwards the same
                    // code to the listener.
                    Message msg = mHandler.obtainMessage(MsgConstants.MSG_CALL_LOG_UPDATE);
                    mHandler.sendMessageDelayed(msg, DELAY_UPDATE_CALL_LOG);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Not used
                break;
            }
        }
    };

    /**
     * Created during construction, so it runs on the looper of the thread that first calls
     * getInstance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MsgConstants.MSG_CALL_LOG_UPDATE:
                // Check device call log for entry
                CallLogManager.getInstance().storeRealNumberForLatestCall();
                if (mListener != null) {
                    Handler handler = mListener;
                    msg = handler.obtainMessage(MsgConstants.MSG_CALL_LOG_UPDATE);
                    msg.sendToTarget(); // Notify the listener
                }
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };
}
